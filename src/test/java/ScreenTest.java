/*
 * Drives DirtyRegionTracker and GroupGlyph with layers and a RegionSink that record their calls,
 * checking how dirty rectangles are merged, clipped and turned into paint calls. The tracker
 * paints every layer that a dirty region hits, back to front. The group passes marks on and draws
 * its children only within its own bounds.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules by which changed areas of the screen are repainted. */
public class ScreenTest {

    @Test
    public void nearRegionsMergeAndLayersPaintBackToFront() {
        // The display and a 1920 by 1080 offscreen buffer are set up first and released in
        // finally, even when an assertion fails.
        Display.init();
        Display.show();
        OffscreenBuffer.createBuffer(1920, 1080);
        try {
            List<String> painted = new ArrayList<String>();
            DirtyRegionTracker tracker = new DirtyRegionTracker();
            // The layers are added out of order but painted by ascending depth, and the two at
            // depth 2 keep the order they were added in.
            tracker.addLayer(layer("top", 3, painted), 3);
            tracker.addLayer(layer("bottom", 1, painted), 1);
            tracker.addLayer(layer("middle", 2, painted), 2);
            tracker.addLayer(layer("middle, added later", 2, painted), 2);
            // A 15-pixel gap merges the two rectangles, so each layer paints once; with the
            // 30-pixel gap below they stay apart, and each of the four layers paints twice, 8
            // calls in all.
            tracker.markDirty(100, 100, 200, 200);
            tracker.markDirty(215, 100, 250, 200);
            tracker.repaintAll();
            assertEquals(Arrays.asList("bottom", "middle", "middle, added later", "top"), painted);
            painted.clear();
            tracker.markDirty(100, 100, 200, 200);
            tracker.markDirty(230, 100, 250, 200);
            tracker.repaintAll();
            assertEquals(8, painted.size());
        } finally {
            OffscreenBuffer.disposeBuffer();
            Display.dispose();
        }
    }

    @Test
    public void groupClipsDirtyAreasAndPaintingToItsBounds() {
        final List<String> marked = new ArrayList<String>();
        RegionSink sink = new RegionSink() {
            public void addLayer(Paintable paintable, int layer) {
            }

            public void removeLayer(Paintable paintable) {
            }

            public void markDirty(int left, int top, int right, int bottom) {
                marked.add(left + "," + top + "," + right + "," + bottom);
            }
        };
        // The group spans 10,10 to 30,30; marks made while the child and group became visible are
        // cleared first.
        GroupGlyph group = new GroupGlyph(sink, 10, 10, 20, 20, 1);
        new ColoredRect(group, 0, 0, 50, 50, Color.red, 100, 1).setVisible(true);
        group.setVisible(true);
        marked.clear();
        group.markDirty(0, 0, 100, 100);
        group.markDirty(40, 40, 50, 50);
        // A mark covering the group is clipped to its bounds, and a mark wholly outside it is
        // dropped.
        assertEquals(Arrays.asList("10,10,30,30"), marked);
        BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // The 50 by 50 red child shows only inside the group's area; outside it the image keeps
        // its black background.
        group.paint(g);
        assertEquals(Color.red.getRGB(), image.getRGB(15, 15));
        assertEquals(Color.black.getRGB(), image.getRGB(5, 5));
        assertEquals(Color.black.getRGB(), image.getRGB(35, 35));
    }

    private static Paintable layer(final String name, final int depth, final List<String> painted) {
        return new Paintable() {
            // Always true, so every dirty region reaches every layer and paint order depends on
            // depth alone.
            public boolean hitTest(int left, int top, int right, int bottom) {
                return true;
            }

            public void paint(Graphics2D g) {
                painted.add(name);
            }

            public int getLayer() {
                return depth;
            }
        };
    }
}
