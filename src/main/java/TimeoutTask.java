import java.util.TimerTask;

/**
 * Task that gets invoked by Timer to call method triggerTimeout.
 */
class TimeoutTask extends TimerTask
{
    private final Timeout owner;

    TimeoutTask(Timeout owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        Timeout.triggerTimeout(owner);
    }
}
