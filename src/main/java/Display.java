/*
 * Owns the HAVi scene, the full-screen canvas and the screen Graphics2D, all in static fields
 * shared across the program. init creates the scene and canvas, routes key events through a
 * KeyDispatcher and prepares ImageLoader. show then makes the scene visible and obtains the
 * graphics that the drawing helpers use, so drawing must wait for show. Canvas repaints arrive
 * through ScreenCanvas and paintCanvas, and frame pacing uses markFrameStart with sleepRemainder.
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyListener;

import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;

/** The Display class is responsible for opening the scene and its canvas. It provides painting
 * and key handling services to higher levels of the graphics engine.
 */
public class Display {

    private static HScene scene;
    private static Graphics2D graphics;
    private static long frameStart; // The start time of the current frame, used when waiting a frame.

    private static KeyDispatcher keyRouter;
    private static Component canvas;
    private static Overlay overlay;

    /**
     * An alpha of 0 makes the scene and canvas backgrounds fully transparent.
     */
    private static final Color BACKGROUND = new Color(0,0,0,0);

    public static void init(){
        scene = createScene();
        canvas = createCanvas();
        keyRouter = new KeyDispatcher();
        // Add the canvas to the scene
        scene.add(canvas);
        // The canvas covers the whole 1920 by 1080 scene.
        canvas.setBounds(0, 0, 1920, 1080);
        canvas.addKeyListener(keyRouter);
        // ImageLoader's MediaTracker is bound to this canvas, so init must run before any blocking
        // image load.
        ImageLoader.init(canvas);
    }


    public static void dispose() {
        // A null scene means init never ran or dispose already did, so a repeated call returns at
        // once.
        if (scene == null) {
            return;
        }
        if (graphics != null) {
            graphics.dispose();
            graphics = null;
        }
        // The canvas itself is kept; only its key routing and the scene are torn down.
        canvas.removeKeyListener(keyRouter);
        keyRouter = null;
        scene.setVisible(false);
        scene.dispose();
        scene = null;
    }


    public static void show(){
        scene.setVisible(true);
        // Give focus to the canvas so it can receive key events.
        canvas.requestFocus();
        graphics = (Graphics2D)canvas.getGraphics();
        // Src makes screen draws replace pixels, including alpha, instead of blending.
        graphics.setComposite(AlphaComposite.Src);
    }

    public static void addKeyListener(KeyListener keyListener) {
        // After dispose, keyRouter is null, so listener changes are ignored.
        if (keyRouter != null) {
            keyRouter.addListener(keyListener);
        }
    }

    public static void removeKeyListener(KeyListener keyListener) {
        if (keyRouter != null) {
            keyRouter.removeListener(keyListener);
        }
    }

    /**
     * Creates an image buffer object.
     */
    public static Image createBuffer(int width, int height) {
        // Requires init to have created the scene. Every buffer stays counted in ImageLoader until
        // releaseBuffer.
        Image image = scene.createImage(width, height);
        System.out.println("Creating buffer: " + width + " x " + height);
        // Keep track of the amount of memory used for images, for debugging purposes.
        ImageLoader.trackImage(image);
        return image;
    }

    /** Disposes of an image buffer object, allowing its memory to be freed up.
     */
    public static void releaseBuffer(Image buffer) {
        if (buffer != null) {
            ImageLoader.untrackImage(buffer);
            buffer.flush();
        }
    }

    public static void setFont(Font font){
        graphics.setFont(font);
    }

    public static void drawString(String s, int x, int y){
        graphics.drawString(s, x, y);
    }

    /**
     * Draws the contents of region (sx1,sy1)-(sx2,sy2) into (dx1,dy1)-(dx2,dy2) on the screen graphics.
     */
    public static void drawImage(Image image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2){
        graphics.drawImage(image, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);
    }

    public static void setColor(Color color){
        graphics.setColor(color);
    }

    public static void clearRect(int x, int y, int w, int h) {
        Composite old = graphics.getComposite();
        // Clear writes transparent pixels, and the earlier composite is restored so Src stays in
        // force.
        graphics.setComposite(AlphaComposite.Clear);
        graphics.fillRect(x, y, w, h);
        graphics.setComposite(old);
    }

    /**
     * Marks the start of a frame.
     */
    public static void markFrameStart(){
        frameStart = System.currentTimeMillis();
    }

    /**
     * Waits for the remainder of the current frame (41 milliseconds).
     */
    public static long waitFrame(){
        return sleepRemainder(41L);
    }

    /**
     * Waits until the specified number of milliseconds have passed since markFrameStart()
     * was last called. Returns 0 if the time had not yet passed, otherwise the number of
     * milliseconds by which it was exceeded.
     *
     * @param frameMillis duration of a frame
     */
    public static long sleepRemainder(long frameMillis){
        // Example with an 41 ms frame: a frame start of 1000 and a current time of 1030 sleeps 11
        // and returns 0. At 1050 it returns 9 without sleeping.
        long delta_time = System.currentTimeMillis() - frameStart;
        long remainderMillis = frameMillis - delta_time;
        long extraTime = 0;
        if (remainderMillis > 0) {
            // An interrupted sleep returns early with the thread's interrupt flag set and still
            // reports 0.
            sleep(remainderMillis);
        } else {
            extraTime = -remainderMillis;
        }
        return extraTime;
    }

    /**
     * Synchronizes the default toolkit's graphics state.
     */
    public static void syncToolkit() {
        Toolkit.getDefaultToolkit().sync();
    }

    //----------------------------------------------------------------------
    // Internal methods
    //----------------------------------------------------------------------

    private static HScene createScene(){
        HScene scene = HSceneFactory.getInstance().getDefaultHScene();
        scene.setBackground(BACKGROUND);
        return scene;
    }

    /**
     * Causes the current thread to sleep for a duration. If the sleep is
     * interrupted then we set the "interrupted" flag on that thread, but do not
     * throw an exception. Callers can detect if the sleep was interrupted by
     * calling Thread.isInterrupted().
     */
    public static void sleep(long durationMillis){
        try {
            Thread.sleep(durationMillis);
        } catch (InterruptedException e) {
        	Thread.currentThread().interrupt();
        }
    }

    private static Component createCanvas(){
        Component canvas = new ScreenCanvas();
        canvas.setBackground(BACKGROUND);
        return canvas;
    }


    private static void paintOverlay(Graphics g) {
        // Without an overlay, this callback paints nothing.
        if (overlay == null) {
            return;
        }
        synchronized(PlaybackManager.lock){
            // Paint while holding the shared lock so no other thread renders at the same time.
            overlay.paint(g);
        }
    }

    /**
     * Called whenever the contents of the canvas need to be repainted.
     */
    static void paintCanvas(Graphics g){
        paintOverlay(g);
    }
}
