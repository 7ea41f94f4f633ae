/*
 * Container widget that paints its children in layer order, clipped to its own rectangle. It
 * forwards dirty regions to its owner after trimming them to that rectangle. Children added with
 * the same layer keep their insertion order.
 */
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

public class GroupGlyph extends Widget implements RegionSink {

    private int width; // renderer dimension hint
    private int height; // renderer dimension hint
    private ArrayList children; // sorted list by increasing layer
    
    private Rectangle clipBounds; // for reuse per instance
    
    public GroupGlyph(RegionSink sink, int left, int top, int width, int height, int layer) {
        this(sink, left, top, width, height, 100, layer);
    }

    public GroupGlyph(RegionSink sink, int left, int top, int width, int height, int opacity, int layer) {
        super(sink, opacity, layer);

        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;

        children = new ArrayList();
        clipBounds = new Rectangle(); // for reuse
        
        updateBounds(); // records hit boundary.
    }

    public void setWidth(int width) {
        // Nothing is repainted when the width is unchanged; otherwise both the old and new areas
        // are repainted, so a shrink also clears the strip it gives up.
        if (this.width == width) return;
        repaint(); // mark old area for re drawing
        this.width = width;
        updateBounds();
        repaint(); // redraw new area
    }

    protected void paintContent(Graphics2D g) {

        // Saves the caller's clip and restores it after the children paint, so the narrowed clip
        // does not carry into later painting.
        g.getClipBounds(clipBounds);
        g.clipRect(left, top, width, height);

        int i;

        for (i = 0; i < children.size(); i++) {
            getChild(i).paint(g);
        }

        g.setClip(clipBounds);
    }

    public void addLayer(Paintable glyph, int layer) {
        children.add(findInsertIndex(layer), glyph);
    }

    public void removeLayer(Paintable glyph) {
        children.remove(glyph);
    }

    /**
     * Intersects the rectangle with this group's bounds, e.g. (0,0,500,500) on a group spanning
     * (100,100)-(300,300) forwards (100,100,300,300); a rectangle outside the group forwards
     * nothing.
     */
    public void markDirty(int left, int top, int right, int bottom) {

        if (!isVisible()) return; // no point

        left = Math.max(this.left, left);
        right = Math.min(this.right, right);
        top = Math.max(this.top, top);
        bottom = Math.min(this.bottom, bottom);

        if ((left >= right) || (top >= bottom)) return; // isEmpty.

        owner.markDirty(left, top, right, bottom);
    }

    /**
     * Returns the index just after the last child whose layer is not greater, e.g. layers
     * [1,2,2,5] and layer 2 give index 3.
     */
    private int findInsertIndex(int layer) {

        int i;

        for (i = 0; i < children.size(); i++) {

            if (getChild(i).getLayer() > layer) {
                return i;
            }

        }

        return children.size();
    }

    private Paintable getChild(int index) {
        return (Paintable) children.get(index);
    }

    private void updateBounds() {
        right = left + width;
        bottom = top + height;
    }

}
