/**
 * Runs a download progress overlay on its own thread. start builds sprites from the shared UI
 * images and launches a loop that repaints the screen each pass, paced by
 * Display.sleepRemainder(80). The loop shows the cancel button once the updater reports that the
 * download has started. addProgress turns the running byte count into a bar width and a printed
 * percentage. stop hides the widgets, interrupts the loop and waits for it to end.
 */
public class ProgressScreen extends NoOpTask implements Runnable
{
    private Thread thread;
    private DirtyRegionTracker screen;
    public SpriteWidget cancelButton;
    private SpriteWidget background;
    private SpriteWidget progressIndicator;
    private GroupGlyph progressBar;
    public long downloaded;
    public long total;
    private UpdaterXlet updater;
    
    public ProgressScreen(DirtyRegionTracker screen, UpdaterXlet updater)
    {
        this.screen = screen;
        thread = null;
        this.updater = updater;
    }
    
    public void start()
    {
        initWidgets();
        thread = new Thread(this);
        thread.start();
    }
    
    public void initWidgets()
    {
        UiImages.init();
        background = new SpriteWidget(screen, UiImages.progressPanel, 580, 514, 1);
        cancelButton = new SpriteWidget(screen, UiImages.cancelNormal, 924, 651, 1);
        progressBar = new GroupGlyph(screen, 593, 526, 735, 30, 10);
        progressIndicator = new SpriteWidget(progressBar, UiImages.progressBar, 593, 526, 2);
    }
    
    public void run()
    {
        try
        {
            // The bar starts at width zero, and addProgress widens it later.
            progressBar.setWidth(0);
            progressBar.setVisible(true);
            progressIndicator.setVisible(true);
            background.setVisible(true);
            
            while (!Thread.currentThread().isInterrupted())
            {
                Display.markFrameStart();
                updateLoop();
                screen.repaintAll();
                Display.sleepRemainder(80);
            }
            
            hideWidgets();
        }
        catch (Exception e)
        {
            Log.setLevel(Log.INFO);
            Log.logException(e, false);
        }
        finally
        {
            UiImages.flush();
        }
    }
    
    protected void updateLoop()
    {
        // During preroll nothing changes, so the cancel button stays hidden.
        if(updater.isPreroll())
        {
            return;
        }
        
        if(updater.downloadStarted)
        {
            cancelButton.setVisible(true);
        }
    }
    
    public void stop()
    {
        hideWidgets();
        if (thread != null)
        {
            thread.interrupt();
            
            try
            {
                thread.join();
            }
            catch (InterruptedException e)
            {
                Log.setLevel(Log.INFO);
                Log.logException(e, false);
                // Restores the interrupt flag so callers further up can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
            
            // Clearing the reference makes a second stop call skip the interrupt and join.
            thread = null;
        }
    }
    
    public void hideWidgets()
    {
        progressBar.setVisible(false);
        progressIndicator.setVisible(false);
        background.setVisible(false);
        cancelButton.setVisible(false);
    }
    
    public void setTotal(long total)
    {
        this.total = total;
    }
    
    public void addProgress(long change)
    {
        downloaded += change;
        // Width is downloaded times the indicator's full width, divided by total. With total 1000,
        // downloaded 250 and a 735-pixel indicator, this gives 183. total must be set to nonzero
        // first, or the long division throws ArithmeticException.
        int width = (int) (downloaded * progressIndicator.getWidth() / total);
        progressBar.setWidth(width);
        
        int percent = (int) ((downloaded * 100) / total);
        
        // Once downloaded exceeds total, progress is reported as unzipping rather than as a
        // download percentage.
        if (percent>100)
        {
            System.out.println("Unzipping");
        }
        else
        {
            System.out.println(percent + "% Downloaded");
        }
    }
}
