/*
 * Holds one static offscreen image and its Graphics2D, created through Display and shared by
 * callers such as DirtyRegionTracker. createBuffer must run before the clip, clear, composite and
 * translate helpers, which all act on the shared graphics, and it leaves Src as the resting
 * composite. drawBuffer copies from the buffer origin to any screen position, while
 * copyBufferRegion uses the same coordinates on both sides. disposeBuffer releases both objects
 * and can be called again.
 */
import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;

/**
 * Manages the offscreen image used for double-buffering layers to
 * display on the screen. This offscreen image is maintained as
 * a separate static class so that it can be disposed later.
 */
public class OffscreenBuffer {

    public static Image buffer;
    public static Graphics2D graphics;

    private static int width;
    private static int height;

    /**
     * Set up the offscreen image buffer to be used for double-buffered drawing.
     */
    public static void createBuffer(int width, int height){
        OffscreenBuffer.buffer = Display.createBuffer(width, height);
        OffscreenBuffer.graphics = (Graphics2D)buffer.getGraphics();
        OffscreenBuffer.width = width;
        OffscreenBuffer.height = height;
        setSrc();
    }

    /** Draws the buffer to a specific area of the display. The specified rectangular area
     * of the buffer must fit entirely inside the bounds of the buffer.
     */
    public static void drawBuffer(int left, int top, int width, int height) {
        // Only the size is checked, not the screen position. With a 1920 by 1080 buffer, a width
        // of 1921 throws.
        if (width>OffscreenBuffer.width || height>OffscreenBuffer.height) {
            throw new IllegalArgumentException("Attempting to draw area larger than buffer");
        }
        Display.drawImage(buffer, left, top, left+width, top+height, 0, 0, width, height);
    }

    /** Copies a region directly from the buffer to the corresponding region of the screen.
     */
    public static void copyBufferRegion(int x, int y, int w, int h) {
        if (w>OffscreenBuffer.width || h>OffscreenBuffer.height) {
            throw new IllegalArgumentException("Attempting to draw area larger than buffer");
        }
        // The source and destination coordinates are identical, which matches a buffer painted in
        // screen coordinates.
        Display.drawImage(buffer, x, y, x+w, y+h, x, y, x+w, y+h);
    }

    /** Releases the buffer's memory.
     */
    public static void disposeBuffer(){
        // The fields are nulled after release, so a second call does nothing.
        if (graphics != null) {
            graphics.dispose();
            graphics = null;
        }
        if (buffer != null) {
            Display.releaseBuffer(buffer);
            buffer = null;
        }
    }
    
    public static void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }
    
    public static void clearClip() {
        graphics.setClip(null);
    }
    
    public static void clearRect(int x, int y, int w, int h){
        Composite old = graphics.getComposite();
        // Clear writes transparent pixels rather than painting a colour, and the previous
        // composite is restored afterwards.
        graphics.setComposite(AlphaComposite.Clear);
        graphics.fillRect(x, y, w, h);
        graphics.setComposite(old);
    }
    
    public static void setSrcOver() {
        graphics.setComposite(AlphaComposite.SrcOver);
    }

    public static void setSrc() {
        graphics.setComposite(AlphaComposite.Src);
    }

   public static void translate(int dx, int dy) {
       graphics.translate(dx, dy);
   }
	
}
