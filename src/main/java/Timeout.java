/*
 * One-shot timer: start cancels any earlier Timer and schedules a TimeoutTask, so calling it again
 * restarts the countdown. onTimeout sets the expired flag under the instance lock, then runs the
 * owner's onTimeout. cancel requires a prior start, as timer is null until then.
 */
import java.util.Timer;

public class Timeout {

    private TimeoutListener owner;
    
    private long timeoutMillis;

    private boolean expired;

    private Timer timer;

    public Timeout(TimeoutListener owner, long timeoutMs) {
        this.owner = owner;
        this.timeoutMillis = timeoutMs;
    }

    public void start() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimeoutTask(this), timeoutMillis);
    }

    public void cancel() {
        timer.cancel();
    }

    private void onTimeout() {
        System.out.println("TIMEOUT EXPIRED!");
        markExpired();
        owner.onTimeout();
    }

    private synchronized void markExpired() {
        expired = true;
    }

    static void triggerTimeout(Timeout t) {
        t.onTimeout();
    }

}
