/**
 * Something to do when a TimerQueue timer expires.
 */
public interface TimerCallback {
	public void fire();
}
