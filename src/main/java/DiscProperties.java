/*
 * Reads disc.properties under the VFS root once and answers typed queries for title numbers, GPR
 * values, disc IDs, timeouts and animation settings. The constructor loads the file eagerly, and
 * every getter still calls ensureLoaded, so the first access always sees loaded data. Integer
 * getters parse through parseIntProperty and string getters trim their results, each falling back
 * to a fixed default when the key is missing or malformed. The two disc ID getters have no default
 * and can return null.
 */
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Represents the disc.properties file, which holds the title numbers,
 * disc IDs, GPR values and other settings used by the disc.
 */
public class DiscProperties {

    /**
     * Created once by ensureLoaded. An unreadable file leaves it empty rather than null, so the
     * file is never reloaded.
     */
    private Properties properties;

    public DiscProperties() {
        ensureLoaded();
    }

    /**
     * Returns the disc ID from the "updater.discid" property, trimmed.
     * @return the disc ID, or null if not set
     */
    public String getDiscId() {
        ensureLoaded();
        String result = properties.getProperty("updater.discid");
        // Trimming strips any spaces left around the value in the file.
        if (result != null)
            result = result.trim();
        return result;
    }

    /**
     * Returns the bootloader title number.
     */
    public int getBootloaderTitle() {
        ensureLoaded();
        String titleString = properties.getProperty("bootloader.title");
        // A missing key passes null to parseIntProperty, which logs the fallback and returns 2.
        return parseIntProperty(titleString, 2);
    }

    /**
     * Returns the title number of the preroll application.
     */
    public int getPrerollTitle() {
        ensureLoaded();
        String value = properties.getProperty("preroll.title");
        // Returns -1 when the key is missing or not numeric.
        return parseIntProperty(value, -1);
    }

    /**
     * Returns the disc ID used during preroll, trimmed.
     */
    public String getPrerollDiscId() {
        ensureLoaded();
        String result = properties.getProperty("preroll.discid");
        if (result != null)
            result = result.trim();
        return result;
    }

    /**
     * Returns the preroll timeout in seconds.
     */
    public int getPrerollTimeout() {
        ensureLoaded();
        String value = properties.getProperty("preroll.timeout");
        // Returns 9 when the key is missing or malformed.
        return parseIntProperty(value, 9);
    }

    /**
     * Returns the title number of the normal disc.
     */
    public int getNormalDiscTitle() {
        ensureLoaded();
        String titleString = properties.getProperty("normaldisc.title");
        return parseIntProperty(titleString, 1);
    }

    /**
     * Returns the title number of the main menu.
     */
    public int getMainMenuTitle() {
        ensureLoaded();
        String titleString = properties.getProperty("mainmenu.title");
        return parseIntProperty(titleString, 1);
    }

    /**
     * Returns the title number used to shut down the VM.
     */
    public int getJavaVMShutdownTitle() {
        ensureLoaded();
        String value = properties.getProperty("JavaVMShutdown.title");
        return parseIntProperty(value, 49);
    }

    /**
     * Returns the GPR value used to request a JavaVMShutdown.
     */
    public int getJavaVMShutdownGpr() {
        ensureLoaded();
        String value = properties.getProperty("JavaVMShutdown.GPR");
        return parseIntProperty(value, 1999);
    }

    /**
     * Returns the name of the directory where we can find the loading animation.
     */
    public String getAnimationDirectory() {
        ensureLoaded();
        return getStringProperty("animation.directory", "88888");
    }

    /**
     * Returns the name of the file that contains the XML description of the
     * loading animation.
     */
    public String getAnimationName() {
        ensureLoaded();
        return getStringProperty("animation.name", "loading.xml");
    }

    /**
     * Returns the title number of the download manager.
     */
    public int getDownloadManagerTitle() {
        ensureLoaded();
        String titleString = properties.getProperty("downloadmanager.title");
        return parseIntProperty(titleString, 50);
    }

    /**
     * Returns the GPR value for the redirector.
     */
    public int getRedirectorGpr() {
        ensureLoaded();
        String titleString = properties.getProperty("redirector.GPR");
        return parseIntProperty(titleString, 2000);
    }

    /**
     * Returns the GPR value used to clear the preroll.
     */
    public int getClearPrerollGpr() {
        ensureLoaded();
        String titleString = properties.getProperty("clearpreroll.GPR");
        return parseIntProperty(titleString, 1901);
    }
    
    /**
     * Returns the string value from the properties object. If that value cannot
     * be found, the specified default value is returned. Assumes that the
     * properties have been loaded.
     * @param key the key for the property to fetch
     * @param defaultValue the value to use as default if no such property exists
     * @return the value, or the default
     */
    protected String getStringProperty(String key, String defaultValue) {
        try {
            String value = properties.getProperty(key);
            // Only a missing key gives the default; any value present is logged at level 300 and
            // trimmed.
            if (value == null)
                return defaultValue;
            Log.log("String " + key + " = " + value, Log.INFO);
            return value.trim();
        } catch (Exception e) {
            return defaultValue;
        }
    }
    
    /**
     * Parses the specified string to obtain an int.
     */
    public static int parseIntProperty(String s, int defaultValue) {
        try {
            // Trimming allows padded values, so " 7 " parses as 7. A null string throws
            // NullPointerException, which the catch turns into the default.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            // Every fallback is logged at level 200, including the missing-key case.
            Log.log("Exception parsing " + s + " as int. Returning default value, " + defaultValue, 200);
            return defaultValue;
        }
    }

    //----------------------------------------------------------------------
    // Internal methods
    //----------------------------------------------------------------------

    private void ensureLoaded() {
        // Later calls return immediately, which keeps the repeated ensureLoaded calls in the
        // getters cheap.
        if (properties != null)
            return;
        // Properties not initialized; create  and initialize it.
        properties = new Properties();
        loadFile();
    }

    private void loadFile() {
        try {
            String filename = BdEnvironment.vfsRoot() + "/BDMV/JAR/88888/disc.properties";
            FileInputStream in = new FileInputStream(filename);
            // The inner finally closes the stream even if load throws; the outer catch prints the
            // error and leaves properties empty.
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
