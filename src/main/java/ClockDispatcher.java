/*
 * Sends one frame tick to a list of Stepper objects. step copies the registered list into a
 * snapshot and calls step with the frame and the media time in milliseconds on each snapshot entry
 * that is still registered. It then restarts every snapshot entry that reports itself done.
 */
import java.util.ArrayList;

public class ClockDispatcher extends DirtyRegionTracker
{
    private ArrayList listeners;
    private ArrayList activeListeners;
    private int rate;

    public ClockDispatcher(int rate)
    {
        this.rate = rate;
        listeners = new ArrayList();
        activeListeners = new ArrayList();
    }

    public boolean isRegistered(Stepper listener)
    {
        return listeners.contains(listener);
    }

    public void step(int frame)
    {
        // Divides the media time by 1,000,000 and casts it to int, so 5,000,000,000 becomes 5000.
        int mediaTimeMillis = (int) (PlaybackManager.getMediaTime() / 1000000);
        Stepper step;
        
        // The loops iterate over a copy, so changes to listeners during a pass leave the indices
        // of this pass unaffected.
        refreshSnapshot();
        for (int i = 0; i < activeListeners.size(); i++)
        {
            step = (Stepper) activeListeners.get(i);
            if (isRegistered(step))
            {
                step.step(frame, mediaTimeMillis);
            }
        }
        // The restart pass runs only after every step call, so a listener that finishes is
        // restarted within the same tick.
        for (int i = 0; i < activeListeners.size(); i++)
        {
            step = (Stepper) activeListeners.get(i);
            if (step.isDone())
            {
                step.start();
            }
        }
    }

    public int getRate()
    {
        return rate;
    }
    
    private void refreshSnapshot()
    {
        activeListeners.clear();
        activeListeners.addAll(listeners);
    }
}
