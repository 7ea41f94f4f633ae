import java.util.TimerTask;

/**
 * Timer task that hands each expiry to the owning update checker.
 */
class RefreshTask extends TimerTask {
    
    private final UpdateChecker owner;
    
    RefreshTask(UpdateChecker owner) {
        this.owner = owner;
    }

    public void run() {
        owner.onTimeout();
    }

}
