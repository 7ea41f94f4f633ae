/*
 * Static holder for one player's state and the controls and listeners attached to it. init records
 * the handler, xlet context and callback, and binds a placeholder listener in the IXC registry as
 * TitleChangeHandler. release detaches everything, unbinds that name and clears the callback.
 * getState and getMediaTime report Unrealized and 0 while no player is held.
 */
import java.rmi.NotBoundException;

import javax.media.Controller;
import javax.media.ControllerListener;
import javax.media.Player;
import javax.tv.media.MediaSelectControl;
import javax.tv.media.MediaSelectListener;
import javax.tv.service.SIManager;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.xlet.XletContext;

import org.bluray.media.AngleChangeListener;
import org.bluray.media.AngleControl;
import org.bluray.media.PlayListChangeControl;
import org.bluray.media.PlaybackControl;
import org.bluray.media.PlaybackListener;
import org.bluray.media.SubtitlingControl;
import org.bluray.media.UOMaskTableControl;
import org.bluray.media.UOMaskTableListener;
import org.bluray.net.BDLocator;
import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;
import org.dvb.io.ixc.IxcRegistry;
import org.dvb.media.SubtitleListener;

public class PlaybackManager {

    /**
     * Shared monitor: KeyDispatcher holds it while forwarding key events, and detachListeners
     * holds it while firing the stopping listener.
     */
    public static final Object lock = new Object();

    private static Player player;
    private static SubtitlingControl subtitlingControl;
    private static PlaybackControl playbackControl;
    private static PlayListChangeControl playListChangeControl;

    private static int titleNumber;
    private static Refreshable stoppingListener;

    private static PlaybackListener playbackListener;
    private static ControllerListener controllerListener;

    private static AngleControl angleControl;
    private static AngleChangeListener angleChangeListener;

    private static SubtitleListener subtitleListener;

    private static MediaSelectControl mediaSelectControl;
    private static MediaSelectListener mediaSelectListener;
    private static UOMaskTableControl uoMaskTableControl;
    private static UOMaskTableListener uoMaskTableListener;

    private static boolean ready = false;
    private static boolean released = false;

    private static int currentAngle = -1;
    private static int subtitleStream = -1;
    private static boolean[] enabledStreams = null;

    private static XletContext xletContext;
    private static Callback callback;

    private static PlayerListener handler;
    
    /**
     * While this is true, fireStopping returns without notifying.
     */
    private static boolean stopInProgress;

    private static final Object stateLock = new Object();
    
    public static void init(PlayerListener newHandler, XletContext xletContext, Callback callback) {
        titleNumber = -1;
        PlaybackManager.xletContext = xletContext;
        PlaybackManager.callback = callback;
        PlaybackManager.handler = newHandler;
        bindHandler();
    }

    private static void bindHandler() {
        try {
            // Binding failures are printed and otherwise ignored, so init still completes.
            IxcRegistry.bind(xletContext, "TitleChangeHandler", new PlaceholderListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static void unbindHandler() {
        try {
            // Only NotBoundException is caught here; other exceptions from unbind propagate out of
            // release.
            IxcRegistry.unbind(xletContext, "TitleChangeHandler");
        } catch (NotBoundException e) {
            e.printStackTrace();
        }
    }
    
    public static void release() {
        synchronized (stateLock) {
            // Passes false, so the stopping listener is not fired on release.
            detachListeners(false);
        }
        unbindHandler();
        stoppingListener = null;
        callback = null;
    }

    /**
     * Removes all listeners from the player, hands the player to the handler
     * and drops the reference to it.
     */
    private static void detachListeners(boolean notify) {

        // With no player there is nothing to detach, and the handler is not called.
        if (player == null) return;

        // Fire the stopping listener before detaching.
        if (notify) {
            synchronized (lock) {
                fireStopping();
            }
        }

        // Only these two controls are null-checked; the other four listeners are removed
        // unconditionally, so those controls must be set whenever a player is held.
        if (mediaSelectControl != null) {
            mediaSelectControl.removeMediaSelectListener(mediaSelectListener);
        }

        if (uoMaskTableControl != null) {
            uoMaskTableControl.removeUOMaskTableEventListener(uoMaskTableListener);
        }

        subtitlingControl.removeSubtitleListener(subtitleListener);
        angleControl.removeAngleChangeListener(angleChangeListener);
        playbackControl.removePlaybackControlListener(playbackListener);
        player.removeControllerListener(controllerListener);
        
        // The handler receives the player after its listeners are removed and before the reference
        // is dropped.
        handler.onPlayer(player);

        player = null;
        playListChangeControl = null;
        // Resetting to -1 matches the starting value set by init.
        titleNumber = -1;
        stoppingListener = null;

    }

    public static void stop() {
        log("Stop");
        // The stopping listener fires even when no player is held.
        fireStopping();
        if (player != null){
            player.stop();
            System.out.println("stop returned " + getState());
        }
    }

    private  static void fireStopping() {
        System.out.println("firing onStopping getState " + getState());
        if( stopInProgress )
            return;
        if (stoppingListener != null) stoppingListener.refresh();
    }

    public static int getState() {
        if( player == null )
            return Controller.Unrealized;
      return player.getState();
    }

    /**
     * Starts the given title in this xlet's service context.
     */
    public static void startTitle(int number) {
        try {
            SIManager siManager = SIManager.createInstance();
            // Builds the locator from the title number only, with no disc id and playlist -1.
            Title title = (Title) siManager.getService(new BDLocator(null, number, -1));
            TitleContext ctx = (TitleContext) ServiceContextFactory.getInstance().getServiceContext(xletContext);
            ctx.start(title, true);
        }
        catch (Exception e) {
            // Failures from lookup or start are printed and swallowed, so callers get no failure
            // signal.
            e.printStackTrace();
        }
    }

  public static long  getMediaTime() {
     try{
    // Returns 0 both when no player is held and when reading the time throws.
    if( player == null ) return 0;
    return player.getMediaNanoseconds();
     }
     catch( Exception e ){
       return 0;
     }
  }

    public static void log(String s) {
    }

}
