/*
 * Collects screen rectangles that need redrawing and redraws them from an ordered list of layers.
 * Callers report changes through markDirty, which clips each area to the 1920x1080 screen and
 * merges it into a nearby tracked rectangle when it can. repaintAll then paints every tracked
 * rectangle through the shared OffscreenBuffer onto the Display and empties the pool. Layers are
 * kept sorted by their getLayer values, so painting runs back to front.
 */
import java.util.ArrayList;

/**
 * Tracks and repaints a set of "dirty" regions.
 * <p>
 * Nearby dirty regions are merged together. On each repaintAll request
 * every tracked region is repainted from the layers, in order of their depth.
 * Layers with the same depth are painted in order of addition.
 */
public class DirtyRegionTracker implements RegionSink {

	/** The layers from back to front. */
	private ArrayList/*<Paintable>*/ layers = new ArrayList();

	/** The tracked regions. */
	private RectPool rects = new RectPool();

	/** True to repaint the whole buffer and then blit each tracked rectangle. */
	private boolean fullRepaint = false;

	/**
	 * Adds a layer of graphics to be repainted when we are asked.
	 * @param layer the thing to repaint
	 * @param depth if higher then it appears higher in the stack of things drawn
	 */
	public void addLayer(Paintable layer, int depth){
		// findInsertIndex places the layer before the first one with a greater getLayer value. For
		// example, existing values 1,3,3,5 and depth 3 give index 3, so equal depths keep the
		// order in which they were added.
		layers.add(findInsertIndex(depth), layer);
	}

	/**
	 * Removes a layer.
	 * @param layer the thing to repaint
	 */
	public void removeLayer(Paintable layer){
		layers.remove(layer);
	}

	/**
	 * Repaints the screen, then flushes the toolkit to ensure that everything
	 * has been painted. Also resets the list of tracked (dirty)
	 * regions so we know that no rectangles need to be repainted.
	 */
	public void repaintAll(){
		// When nothing is dirty, the toolkit is not synced either.
		if (rects.isEmpty()){
			return;
		}
		repaintDirty();
		// The pool is cleared only after painting, because repaintDirty reads the rectangles by
		// index.
		rects.clear();
		Display.syncToolkit();
	}

	/**
	 * Marks an area of the screen as "dirty", meaning it needs to be repainted.
	 * The area is defined by a set of left, top, right, bottom pixel coordinates.
	 */
	public void markDirty(int left, int top, int right, int bottom){

		// Ensure the dirty region is clipped to the screen, so that we don't draw outside the area.
		left = Math.max(0, left);
		top = Math.max(0, top);
		right = Math.min(1920, right);
		bottom = Math.min(1080, bottom);

		// Example: an existing rectangle spanning x 100..200 and a new one spanning x 215..250.
		// Grown by the tolerance, the new one spans 195..270, so it counts as near and the
		// existing rectangle expands to span 100..250.
		final int TOLERANCE = 20;
		RectPool rects = this.rects;
		int rectCount = rects.size();
		// Only the first nearby rectangle is expanded, and the grown rectangle is not compared
		// again with the rest of the pool.
		for (int i = 0; i < rectCount; i++) {
			Rect r = rects.get(i);
			if (r.intersects(left-TOLERANCE, top-TOLERANCE, right+TOLERANCE, bottom+TOLERANCE)) {
				// Merge the new rectangle with an existing one if they are
				// closer than the tolerance distance.
				r.expandToInclude(left, top, right, bottom);
				return;
			}
		}
		// Dirty region isn't near any existing regions; add the new one without combining.
		rects.add(left, top, right, bottom);
	}

	/**
	 * Repaints each of the tracked dirty rectangles.
	 */
	private void repaintDirty(){
		int rectCount = rects.size();
		for (int i = 0; i < rectCount; i++) {
			paintRect(getRect(i));
		}

		// Even in the case of a full repaint we still only blit the exact
		// rectangles we need.
		if (fullRepaint) {
			rectCount = rects.size();
			for (int i = 0; i < rectCount; i++) {
				blitRect(getRect(i));
			}
		}
	}

	private Rect getRect(int index) {
		return rects.get(index);
	}

	/**
	 * Paints all the layers inside the bounds of the dirty rectangle. If
	 * there are no layers, the area is just cleared on the screen.
	 */
	private void paintRect(Rect rect){
		// Larger than original rectangle to include immediately adjacent pixels.
		int left = Math.max(0, rect.x-1);
		// The one-pixel margin is clipped again, so the grown area never leaves the screen.
		int right = Math.min(1920, rect.right+1);
		int top = Math.max(0, rect.y-1);
		int bottom = Math.min(1080, rect.bottom+1);
		int width = right-left;
		int height = bottom-top;
		ArrayList/*<Paintable>*/ layers = this.layers;
		if (layers.size() == 0) {
			// If there are no layers, just clear the region directly to the screen.
			Display.clearRect(left, top, width, height);
		} else {
			if (fullRepaint) {
				// Set the buffer clip to the full screen area.
				OffscreenBuffer.setClip(0, 0, 1920, 1080);
			} else {
				// Translate the coordinates so we paint into the top-left of the buffer.
				OffscreenBuffer.translate(-left, -top);
				// Because of the translation above, this screen-space clip covers buffer pixels
				// 0,0 to width,height. drawBuffer later copies that block to left,top.
				OffscreenBuffer.setClip(left, top, width, height);
			}
			OffscreenBuffer.clearRect(left, top, width, height);
			// Layers blend over each other here. The setSrc call afterwards restores the Src
			// composite that createBuffer sets as the buffer's normal state.
			OffscreenBuffer.setSrcOver();
			int layerCount = layers.size();
			for (int i = 0; i < layerCount; i++) {
				Paintable paintable = (Paintable)layers.get(i);
				// Layers that report no overlap with the grown rectangle are skipped, and list
				// order fixes the stacking.
				if (paintable.hitTest(left, top, right, bottom)) {
					paintable.paint(OffscreenBuffer.graphics);
				}
			}
			OffscreenBuffer.setSrc();
			OffscreenBuffer.clearClip();
			if (!fullRepaint) {
				// The translation is undone before the buffer is copied, so the next rectangle
				// starts from an untranslated buffer.
				OffscreenBuffer.translate(left, top);
				OffscreenBuffer.drawBuffer(left, top, width, height);
			}
		}
	}

	/** Copies just one rectangle from the offscreen buffer to the screen.
	 */
	private void blitRect(Rect rect){
		// Uses the same one-pixel, screen-clipped bounds as paintRect, so the copied area matches
		// what was painted.
		int left = Math.max(0, rect.x-1);
		int right = Math.min(1920, rect.right+1);
		int top = Math.max(0, rect.y-1);
		int bottom = Math.min(1080, rect.bottom+1);
		OffscreenBuffer.copyBufferRegion(left, top, right-left, bottom-top);
	}

	/**
	 * Returns the index into the layers array to use for insertion of a layer with a particular z value.
	 */
	private int findInsertIndex(int layer){
		ArrayList/*<Paintable>*/ layers = this.layers;
		int numLayers = layers.size();
		for (int i = 0; i < numLayers; i++) {
			Paintable p = (Paintable)layers.get(i);
			// The test is strictly greater, so a new layer goes after all existing ones with an
			// equal value.
			if (p.getLayer()>layer) return i;
		}
		return layers.size();
	}
}
