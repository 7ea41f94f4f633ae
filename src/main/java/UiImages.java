import java.awt.Image;
import java.io.File;

/**
 * Holds the shared sprite frames for the progress screen, all cut from one composite PNG. init
 * loads the composite from a fixed directory under the bluray.vfs.root system property and slices
 * it into named frames. flush releases the composite's image resources.
 */
public class UiImages
{
    private static Image compositeImage;
    public static SpriteFrame empty;
    public static SpriteFrame progressPanel;
    public static SpriteFrame progressBar;
    public static SpriteFrame cancelActive;
    public static SpriteFrame cancelNormal;
    public static SpriteFrame cancelSelected;
    
    private static final File vfsDirectory = new File(System.getProperty("bluray.vfs.root") + File.separator + "BDMV" + File.separator + "JAR" + File.separator + "88888");

    public static void init()
    {
        loadImage();
        createSprites();
        initNone();
    }

    public static void flush()
    {
        // Skips flushing when init has not loaded an image.
        if(compositeImage != null)
        {
            compositeImage.flush();
        }
    }

    private static void loadImage()
    {
        ImageLoader.setRootDir(vfsDirectory);
        compositeImage = ImageLoader.loadImageSafe("BootloaderComposite1.png");
    }
    
    
    private static void createSprites()
    {
        empty = new SpriteFrame(compositeImage, "empty", 0, 0, 0, 0);
        // The frames sit side by side along the top row, each x offset being the previous offset
        // plus the previous width. For example, 761 plus 735 gives 1496.
        progressPanel = new SpriteFrame(compositeImage, "image_progressPanel", 0, 0, 761, 54);
        progressBar = new SpriteFrame(compositeImage, "image_progressBar", 761, 0, 735, 30);
        cancelActive = new SpriteFrame(compositeImage, "button_cancel_a", 1496, 0, 71, 66);
        cancelNormal = new SpriteFrame(compositeImage, "button_cancel_n", 1567, 0, 71, 66);
        cancelSelected = new SpriteFrame(compositeImage, "button_cancel_s", 1638, 0, 71, 66);
    }

    private static void initNone()
    {
    }
}
