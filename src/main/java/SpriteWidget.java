import java.awt.Graphics2D;

/**
 * Draws one SpriteFrame at a position, optionally stretched to a fixed width or height and
 * mirrored. Bounds come from the image size unless a fixed size is given, with -1 meaning use the
 * image. setBounds and setImage mark the old area dirty, change state, recompute bounds and mark
 * the new area dirty, so both the vacated and the newly covered spots are redrawn.
 */
public class SpriteWidget extends Widget
{
    private SpriteFrame image;
    private int fixedWidth;
    private int fixedHeight;
    private boolean flipX;
    private boolean flipY;

    public SpriteWidget(RegionSink owner, SpriteFrame image, int x, int y, int layer)
    {
        // Passing -1 for both sizes makes the bounds follow the image, and alpha 100 makes Widget
        // paint without changing the composite.
        this(owner, image, x, y, -1, -1, 100, layer);
    }

    public SpriteWidget(RegionSink owner, SpriteFrame image, int x, int y, int fixedWidth, int fixedHeight, int alpha, int layer)
    {
        super(owner, alpha, layer);

        this.image = image;

        left = x;
        top = y;

        this.fixedWidth = fixedWidth;
        this.fixedHeight = fixedHeight;

        updateBounds();
    }

    public void setBounds(int x, int y, int width, int height)
    {
        if (left == x && top == y && fixedWidth == width && fixedHeight == height)
        {
            return;
        }

        repaint();

        left = x;
        top = y;
        fixedWidth = width;
        fixedHeight = height;
        
        updateBounds();
        repaint();
    }

    public void setImage(SpriteFrame image)
    {
        if (this.image == image)
        {
            return;
        }
        
        repaint();
        this.image = image;
        updateBounds();
        repaint();
    }

    /**
     * The focus goes to a sprite while it is shown: on the progress screen the Cancel button is
     * the only control.
     */
    public boolean isFocused()
    {
        return isVisible();
    }

    protected void paintContent(Graphics2D g)
    {
        int sx1, sy1, sx2, sy2;
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        // Flipping swaps the source corners. With flipX on a 71-wide image, the source runs from x
        // = 71 to 0, which mirrors the drawing.
        sx1 = (flipX) ? imageWidth : 0;
        sy1 = (flipY) ? imageHeight : 0;

        sx2 = (flipX) ? 0 : imageWidth;
        sy2 = (flipY) ? 0 : imageHeight;

        image.drawSlice(g, left, top, right, bottom, sx1, sy1, sx2, sy2);
    }

    private void updateBounds()
    {
        if (fixedWidth == -1)
        {
            right = left + image.getWidth();
        }
        else
        {
            right = left + fixedWidth;
        }

        if (fixedHeight == -1)
        {
            bottom = top + image.getHeight();
        }
        else
        {
            bottom = top + fixedHeight;
        }
    }
}
