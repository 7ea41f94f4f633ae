import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;

/**
 * Base for drawable items that have a rectangle, a layer and an alpha percentage, registered with
 * a RegionSink owner while visible. Becoming visible adds the widget to the owner's layers and
 * marks its area dirty. Hiding removes it and marks the area dirty before clearing the flag, since
 * repaint only reports while visible. paint applies the alpha around the subclass's paintContent,
 * then restores the original composite.
 */
public abstract class Widget implements Paintable
{
    protected int left, right, top, bottom;
    protected RegionSink owner;
    private int layer;
    private boolean visible;
    private int alpha;

    protected Widget(RegionSink owner, int alpha, int layer)
    {
        this.owner = owner;
        this.layer = layer;
        
        visible = false;
        this.alpha = alpha;
    }

    public void setVisible(boolean visible)
    {
        if (this.visible == visible)
        {
            return;
        }

        if (visible)
        {
            this.visible = true;
            owner.addLayer(this, layer);
            repaint();
        }
        else
        {
            owner.removeLayer(this);
            repaint();
            this.visible = false;
        }
    }

    public boolean isVisible()
    {
        return visible;
    }

    public boolean hitTest(int x1, int y1, int x2, int y2)
    {
        // The overlap test is strict, so rectangles that only share an edge, such as right 100
        // against x1 100, do not hit.
        return ((left < x2 && right > x1) && (top < y2 && bottom > y1));
    }

    public int getLayer()
    {
        return layer;
    }

    public int getLeft()
    {
        return left;
    }

    public int getTop()
    {
        return top;
    }

    public int getWidth()
    {
        return right - left;
    }

    public void setAlpha(int newAlpha)
    {
        if (alpha == newAlpha)
        {
            return;
        }
        alpha = newAlpha;
        repaint();
    }

    public void paint(Graphics2D g)
    {
        Composite original = g.getComposite();

        if (alpha != 100)
        {
            applyAlpha(g, original);
        }
        paintContent(g);
        if (alpha != 100)
        {
            g.setComposite(original);
        }
    }

    protected abstract void paintContent(Graphics2D g);

    protected void repaint()
    {
        if (visible)
        {
            owner.markDirty(left, top, right, bottom);
        }
    }

    private void applyAlpha(Graphics2D g, Composite original)
    {
        // Requires the current composite to be an AlphaComposite. Its alpha is scaled by this
        // widget's percentage, so 50 on 0.8 gives 0.4.
        float init_alpha = ((AlphaComposite) original).getAlpha();
        float new_alpha;

        new_alpha = (alpha / 100.0f) * init_alpha;

        // An SRC composite stays SRC with the new alpha; any other composite becomes SRC_OVER.
        if (g.getComposite() == AlphaComposite.Src)
        {
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, new_alpha));
        }
        else
        {
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, new_alpha));
        }
    }
}
