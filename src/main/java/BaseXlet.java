/*
 * Runs the Xlet's work on its own thread: startXlet starts a WorkerThread given this object, and
 * destroyXlet interrupts that thread and joins it. runLoop performs setUp, then a frame loop until
 * its thread is interrupted, then tearDown in a finally block. setUp brings up the display, key
 * input, playback, the offscreen buffer and the frame clock before the subclass hooks
 * initResources and onStart, and tearDown releases these in roughly reverse order. Each frame runs
 * onFrame, which fires expired timers, then steps and repaints the clock while holding
 * PlaybackManager.lock.
 */
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

public class BaseXlet
  implements Callback, KeyListener, Xlet
{
  protected XletContext xletContext;
  protected ClockDispatcher clock;
  private Thread thread;
  private TimerQueue timerQueue;

  public void initXlet(XletContext context)
  {
    this.xletContext = context;
    this.clock = null;
    this.thread = null;
    this.timerQueue = new TimerQueue();
  }

  public void startXlet() {
    // A live thread blocks a second start; a finished one is replaced.
    if (this.thread != null && this.thread.isAlive()) {
      return;
    }
    this.thread = createThread();
    this.thread.start();
  }

  public void pauseXlet() {
  }

  public void destroyXlet(boolean unconditional) {
    stopThread();
    System.gc();
  }

  public void runLoop() throws InterruptedException {
    try {
      setUp();
      renderLoop();
    } finally {
      tearDown();
    }
  }

  public final void setUp() {
    Display.init();
    Display.show();
    Display.addKeyListener(this);

    PlaybackManager.init(createPlayerListener(), this.xletContext, this);
    initGraphics();
    createFrameTimer();
    initResources();
    onStart();
  }

  public final void tearDown() {
    System.out.println("Interrupted " + Thread.currentThread().isInterrupted());

    PlaybackManager.stop();
    onStop();
    releaseResources();
    disposeGraphics();
    PlaybackManager.release();
    Display.removeKeyListener(this);
    Display.dispose();
  }

  public void keyTyped(KeyEvent e)
  {
  }

  public void keyPressed(KeyEvent e)
  {
  }

  public void keyReleased(KeyEvent e)
  {
  }

  protected void initResources() {
  }

  protected void releaseResources() {
  }

  protected void onStart() {
  }

  protected void onStop() {
  }

  protected synchronized void renderLoop() {
    long desiredFrameTime = this.clock.getRate();
    long extraMs = 0L;
    // Thread.interrupted clears the flag, so tearDown's log line normally prints false after a
    // stop.
    while (!Thread.interrupted()) {
      Display.markFrameStart();

      synchronized (PlaybackManager.lock) {
        onFrame();
        int steps = 0;
        // Catch-up: with a rate of 41 and 100 carried over, 2 extra steps run and 18 remain. A
        // carry exactly equal to the rate is not yet enough.
        if (extraMs > desiredFrameTime) {
          steps = (int)(extraMs / desiredFrameTime);
          extraMs -= desiredFrameTime * steps;
        }
        this.clock.step(steps);
        this.clock.repaintAll();
      }
      extraMs += Display.sleepRemainder(desiredFrameTime);
    }
  }

  protected void createFrameTimer() {
    this.clock = new ClockDispatcher(41);
  }

  protected void initGraphics() {
    OffscreenBuffer.createBuffer(1920, 1080);
  }

  protected void disposeGraphics() {
    OffscreenBuffer.disposeBuffer();
  }

  protected void onFrame() {
    this.timerQueue.fireExpired();
  }

  protected PlayerListener createPlayerListener() {
    return new PlayerCloser();
  }

  private Thread createThread() {
    return new WorkerThread(this);
  }

  private void stopThread() {
    if (this.thread == null) {
      return;
    }
    this.thread.interrupt();
    try {
      // If the calling thread is interrupted while waiting, its flag is restored and the wait is
      // abandoned.
      this.thread.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
