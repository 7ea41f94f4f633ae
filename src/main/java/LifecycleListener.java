/**
 * Interface declaring two no-argument callbacks, onStart and onStop.
 */
public interface LifecycleListener {

    void onStart();

    void onStop();

}
