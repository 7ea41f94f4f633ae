/*
 * Describes one rectangle of a larger texture image and draws parts of it, scaled to a destination
 * area. The constructor fixes the texture, the frame origin and the size. drawSlice adds the frame
 * origin to the slice coordinates, so callers work relative to the frame's own top-left corner.
 */
import java.awt.Graphics;
import java.awt.Image;

/**
 * Represents a frame of graphics in a texture image: the image and the
 * rectangular region to use when drawing the frame.
 */
public class SpriteFrame {

    private Image image;
    private String name;

    /** The top-left coordinates of this frame within the texture. */
    private int srcX;
    private int srcY;

    /** The width and height of the frame, in pixels. */
    private int width;
    private int height;

    /**
     * Creates a new frame.
     * @param image the texture from which to draw
     * @param name a name to identify the frame
     * @param srcX the left-most edge of the frame within the texture, in pixels
     * @param srcY the top-most edge of the frame within the texture, in pixels
     * @param width the width of the frame within the texture, in pixels
     * @param height the height of the frame within the texture, in pixels
     */
    public SpriteFrame(Image image, String name, int srcX, int srcY, int width, int height) {
        this.image = image;
        this.name = name;
        this.srcX = srcX;
        this.srcY = srcY;
        this.width = width;
        this.height = height;
    }

    /**
     * Draws a slice of the frame onto the specified graphics context. The indicated section
     * of the texture image is stretched to fit the specified dest rectangle.
     */
    public void drawSlice(Graphics g, int dstX1, int dstY1, int dstX2, int dstY2, int srcX1, int srcY1, int srcX2, int srcY2) {
        // Example: a frame at srcX 64, srcY 0 with a slice from 0,0 to 16,16 reads texture pixels
        // 64,0 to 80,16. Because the observer is null, no observer is notified if the image is
        // still loading.
        g.drawImage(image, dstX1, dstY1, dstX2, dstY2, srcX+srcX1, srcY+srcY1, srcX+srcX2, srcY+srcY2, null);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
