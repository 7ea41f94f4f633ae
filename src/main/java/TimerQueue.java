/**
 * Maintains a list of things to do in the future, based on system time.
 */
public class TimerQueue {

	/**
	 * Parallel arrays with ten fixed slots; an expiry of -1 marks a slot as empty.
	 */
	private long[] expiries = new long[10];
	private TimerCallback[] callbacks = new TimerCallback[10];

	public TimerQueue() {
		int n = expiries.length;
		for (int i = 0; i < n; i++) {
			expiries[i] = -1;
		}
	}

	/**
	 * Fires the callbacks for all timers that have expired.
	 */
	public void fireExpired(){
		// The time is read once, so timers that expire while callbacks run wait for the next call.
		long time = System.currentTimeMillis();
		int n = expiries.length;
		for (int i = 0; i < n; i++) {
			if (expiries[i]>0 && time>=expiries[i]) {
				TimerCallback callback = callbacks[i];
				// The slot is freed before firing, so an exception from the callback still leaves
				// it cleared.
				expiries[i] = -1;
				callbacks[i] = null;
				callback.fire();
			}
		}
	}

}
