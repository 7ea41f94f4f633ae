/*
 * Loads images through the default AWT toolkit and blocks until they are ready, while keeping a
 * rough count of image memory. init must run first, because waitForImage uses the shared
 * MediaTracker it creates. setRootDir then chooses the base directory for relative file names.
 * Every image returned by the blocking loaders is added to the count, and releaseImage or
 * Display.releaseBuffer subtracts it again, so each tracked image should be released once.
 */
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;

/// @cond

/**
 * Provides synchronous loading of images, as an alternative to using ImageObserver.
 * <p>
 * This class keeps track of the amount of memory allocated by image buffers to assist debugging.
 */
public class ImageLoader {

	/**
	 * Created by init, which must run before any blocking load.
	 */
	private static MediaTracker tracker;
	private static File rootDir;

	/**
	 * Running totals, changed only by trackImage and untrackImage.
	 */
	private static long imageCount = 0;
	private static long imageBytes = 0;

  /** Informs the class of a new image that has been added, so that we keep track of the amount of memory used. */
  public static void trackImage(Image image) {
  	int w = image.getWidth(null);
  	int h = image.getHeight(null);
  	// Example: a 100 by 50 image adds 20000 bytes.
  	long imageBytes = w*h*4; // Assumes 32 bits/pixel. Not quite accurate in all cases, but close enough.
  	imageCount++;
  	ImageLoader.imageBytes += imageBytes;

  }

  /** Informs the class of an image that is no longer being tracked. */
  public static void untrackImage(Image image) {
  	int w = image.getWidth(null);
  	int h = image.getHeight(null);
  	long imageBytes = w*h*4; // Assumes 32 bits/pixel. Not quite accurate in all cases, but close enough.
  	imageCount--;
  	ImageLoader.imageBytes -= imageBytes;
  }

  public static void init(Component target){
      tracker = new MediaTracker(target);
      // Each call to init clears any root directory set earlier.
      rootDir = null;
  }

  /**
   * Sets the root directory in which to load files.
   */
  public static void setRootDir(File rootDir) {
    ImageLoader.rootDir = rootDir;
  }

  public static void releaseImage(Image image){
    if (image != null) {
      // The counts are reduced before flush releases the pixel data; a null image is ignored.
      untrackImage(image);
      image.flush();
    }
  }

  /**
   * Loads an image from file, and blocks until it can be returned. If the wait is
   * interrupted then an InterruptedException is thrown, or {@link #loadImageSafe}
   * can be used in place if this functionality is not required.
   */
  public static Image loadImage(String filename) throws InterruptedException{
    return waitForImage(createImage(filename));
  }

  /**
   * Obtains an image from the given URL, and blocks until it can be returned.
   * If the wait is interrupted then an InterruptedException is thrown, or
   * {@link #loadImageFromUrlSafe} can be used in place if this functionality is
   * not required.
   */
  public static Image loadImageFromUrl(URL url) throws InterruptedException{
    return waitForImage(createImageFromUrl(url));
  }

  /**
   * Creates an image from the specified filename, relative to the current root directory.
   * This makes use of the default toolkit.
   */
  public static Image createImage(String filename) {
    // With a null rootDir, the file name is used as given.
    File file = new File(rootDir, filename);
    // A missing file is only reported; the toolkit image is still created and returned.
    if (!file.exists()) {
	    System.err.println("Could not find image " + filename);
    }
    return Toolkit.getDefaultToolkit().createImage(file.toString());
  }

  /**
   * Obtains an image from the specified URL. This makes use of the default
   * toolkit.
   */
  public static Image createImageFromUrl(URL url) {
    return Toolkit.getDefaultToolkit().createImage(url);
  }

  /**
   * Loads an image from file. If the current thread is marked as interrupted,
   * or is interrupted while loading, returns null; otherwise returns the loaded image.
   */
  public static Image loadImageSafe(String filename){
    try {
      // If the interrupt flag is already set, the load is skipped entirely rather than started and
      // then aborted.
      if (Thread.currentThread().isInterrupted()) {
        return null;
      } else {
        return loadImage(filename);
      }
    } catch (InterruptedException e) {
      // Restore the interrupted flag for the caller.
      Thread.currentThread().interrupt();
      return null;
    }
  }

  /**
   * Loads an image from the specified URL. If the current thread is marked as
   * interrupted, or is interrupted while loading, returns null; otherwise returns
   * the loaded image.
   */
  public static Image loadImageFromUrlSafe(URL url){
    try {
      if (Thread.currentThread().isInterrupted()) {
        return null;
    } else {
        return loadImageFromUrl(url);
      }
    } catch (InterruptedException e) {
      // Restore the interrupted flag for the caller.
      Thread.currentThread().interrupt();
      return null;
    }
  }

  private static Image waitForImage(Image image) throws InterruptedException {
    // All images share tracker id 0, and waitForAll waits on every image registered with the
    // tracker, not just this one. Removing the image afterwards keeps later waits from including
    // it.
    tracker.addImage(image, 0);
    tracker.waitForAll();
    tracker.removeImage(image, 0);
    // Only images that finished waiting are counted, so an interrupted wait adds nothing.
    trackImage(image);
    return image;
  }
}

/// @endcond
