/*
 * Draws a solid rectangle of one colour as a Widget. It stores its position in the inherited left
 * and top fields and derives right and bottom from width and height.
 */
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A simple component that renders a filled rectangle.
 */
public class ColoredRect extends Widget {

    private int width;
    private int height;
    private Color color;

    public ColoredRect(RegionSink regions, int x, int y, int width, int height, Color color, int layer, int z) {
        super(regions, layer, z);
        this.left = x;
        this.top = y;
        this.width = width;
        this.height = height;
        // Runs after width and height are set; for x 10 and width 30 it gives right 40.
        updateBounds();
        this.color = color;
    }

    public int getLeft() {
        return left;
    }
    
    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    protected void paintContent(Graphics2D g) {
        g.setColor(color);
        g.fillRect(left, top, width, height);
    }

    private void updateBounds() {
        this.right = left + width;
        this.bottom = top + height;
    }
}
