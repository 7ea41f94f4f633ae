/*
 * TimerTask whose run simply calls onTimeout on the UpdateChecker passed to its constructor.
 */
import java.util.TimerTask;

class CheckTimeoutTask extends TimerTask {
    
    private final UpdateChecker owner;
    
    CheckTimeoutTask(UpdateChecker owner) {
        this.owner = owner;
    }

    public void run() {
        owner.onTimeout();
    }

}
