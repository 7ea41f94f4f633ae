/**
 * A handler where regions of a display can be marked dirty and requested to be repainted at
 * some later time.
 */
public interface RegionSink {

	/**
	 * DirtyRegionTracker treats the second argument as a depth for back-to-front ordering.
	 */
	public void addLayer(Paintable paintable, int layer);

	/**
	 * Removes a paintable previously passed to addLayer.
	 */
	public void removeLayer(Paintable paintable);

	/**
	 * Marks a 'dirty' area that needs to be repainted. This should be done
	 * whenever any contents inside the area are changed.
	 */
	public void markDirty(int x1, int y1, int x2, int y2);
}
