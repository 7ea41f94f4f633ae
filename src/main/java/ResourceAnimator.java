/*
 * Plays a sprite animation, described by a file under the disc's BDMV/JAR directory, on a
 * background thread. The constructor parses the file with a GlyphParser and copies out its
 * widgets, sprite sequences, per-sequence frame divisors and loop flags. run shows everything,
 * then repeatedly sets each sequence's frame from a shared counter and repaints through the
 * ClockDispatcher. On interruption it hides everything and releases the parser's images. start and
 * stop do nothing when the file did not exist.
 */
import java.io.File;

public class ResourceAnimator implements Runnable
{
    private Thread thread;
    private ClockDispatcher clock;
    private Widget[] widgets;
    private AnimatedSprite[] animations;
    private int[] durations;
    private boolean[] loops;
    private GlyphParser loader;
    private boolean available;
    private long speed;
    private long position;

    public ResourceAnimator(ClockDispatcher clock, String dir, String file)
    {
        String root;
        File animfile;

        this.clock = clock;
        loader = new GlyphParser(clock);

        root = BdEnvironment.vfsRootPath() + File.separator + "BDMV" + File.separator + "JAR" + File.separator;
        animfile = new File(root + dir + File.separator + file);
        
        // The file is parsed even when it is missing; available only decides whether start
        // launches the thread.
        available = animfile.exists();
        ConfigFileParser.parseFile(animfile, loader);

        loadArrays(loader);
        
        speed = 1;
        position = 0;
    }
    
    private void loadArrays(GlyphParser loader)
    {
        widgets = loader.getGlyphs();
        animations = loader.getSequences();
        durations = loader.getDivideFrames();
        loops = loader.getLoops();
    }

    public void activateAll()
    {
        for (int i = 0; i < widgets.length; i++)
        {
            widgets[i].setVisible(true);
        }

        for (int i = 0; i < animations.length; i++)
        {
            animations[i].setVisible(true);
        }

        clock.repaintAll();
    }

    public void renderFrame(int frame)
    {
        for (int i = 0; i < animations.length; i++)
        {
            if (loops[i])
            {
                // Looping sequences wrap around. With divisor 3 and 4 frames, frame 14 gives 14/3
                // = 4, and 4 % 4 = 0.
                animations[i].setFrame(frame / durations[i] % animations[i].getFrameCount());
            }
            else
            {
                // One-shot sequences hold on their last frame. With divisor 3 and 4 frames, frame
                // 14 gives min(4, 3) = 3.
                animations[i].setFrame(Math.min(frame / durations[i], animations[i].getFrameCount() - 1));
            }
        }

        clock.repaintAll();
    }

    public void start()
    {
        if (available)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void run()
    {
        int frame = 0;

        activateAll();

        while (!Thread.currentThread().isInterrupted())
        {
            Display.markFrameStart();

            renderFrame(frame);
            
            Display.waitFrame();

            // When the counter overflows to a negative value it restarts at zero, which keeps the
            // frame math non-negative.
            if (++frame < 0)
            {
                frame = 0;
            }
        }

        deactivateAll();
        closeLoader();
    }

    public void stop()
    {
        if (available)
        {
            if (thread != null)
            {
                thread.interrupt();

                try
                {
                    thread.join();
                }
                catch (InterruptedException e)
                {
                    // Restores the interrupt flag after the join is interrupted, without waiting
                    // any further.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void deactivateAll()
    {
        for (int i = 0; i < widgets.length; i++)
        {
            widgets[i].setVisible(false);
        }

        for (int i = 0; i < animations.length; i++)
        {
            animations[i].setVisible(false);
        }

        clock.repaintAll();
    }

    public void closeLoader()
    {
        if (loader != null)
        {
            loader.releaseImages();
        }
    }
}
