/**
 * Listener for timeout events.
 */
public interface TimeoutListener
{
    /** Called when a timeout occurs. */
    void onTimeout();
}
