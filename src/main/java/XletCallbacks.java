/**
 * Lifecycle callbacks for the UpdaterXlet; both callbacks do nothing.
 */
class XletCallbacks implements LifecycleListener {

	private final UpdaterXlet xlet;

    XletCallbacks(UpdaterXlet xlet) {
        this.xlet = xlet;
    }

    /**
     * Returns at once; starting triggers no work here.
     */
    public void onStart() {
    }

    /**
     * Likewise returns at once on stop.
     */
    public void onStop() {
    }
}
