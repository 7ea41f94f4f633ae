/*
 * Reads boot settings from a properties file under the VFS root and turns them into numeric
 * values. Each public getter first calls ensureLoaded, so the file is read on the first request
 * and the same Properties object serves every later call. If the file is missing or unreadable,
 * the Properties stay empty and each getter returns its default instead of failing.
 */
import java.io.FileInputStream;
import java.util.Properties;

public class BootConfig {

    /**
     * Null until ensureLoaded runs; after that it is never null, even if loading failed.
     */
    protected Properties properties;

    /**
     * Gets the logging level to enable. Possible values are: OFF, ERROR, INFO, DEBUG
     * (and the boolean values true and false).
     * @return the level of logging output to enable
     */
    public int getLogLevel() {
        ensureLoaded();
        // A missing key means OFF and yields 100, and unrecognised text falls through to 300. For
        // example, logging=WARN yields 300 and logging=true yields 400.
        String level = properties.getProperty("logging", "OFF");
        System.out.println("getLogLevel() = " + level);
        if (level.equalsIgnoreCase("DEBUG"))
            return Log.DEBUG;
        if (level.equalsIgnoreCase("INFO"))
            return Log.INFO;
        if (level.equalsIgnoreCase("ERROR"))
            return 200;
        if (level.equalsIgnoreCase("true"))
            return Log.DEBUG;
        if (level.equalsIgnoreCase("false"))
            return 100;
        if (level.equalsIgnoreCase("OFF"))
            return 100;
        return Log.INFO;
    }

    /**
     * Returns the timeout in milliseconds.
     * When no timeout value can be read from the properties file, the timeout
     * will be set to 15 seconds.
     * @return the timeout in milliseconds
     */
    public int getTimeout() {
        ensureLoaded();
        // A missing or non-numeric value gives 15, so the result is 15000; timeout=30 gives 30000.
        int timeoutInSec = getIntProperty("timeout", 15);
        return 1000 * timeoutInSec;
    }

    /**
     * If the boot.properties have not yet been read from disk, this method
     * will read them and make them available. Otherwise this method will do
     * nothing.
     */
    protected void ensureLoaded() {
        // Once created, the object is never replaced, so a failed load is not retried.
        if (properties != null)
            return;
        // Properties not initialized; create the object and load it.
        properties = new Properties();
        loadFile();
    }

    /**
     * Reads in the values from the boot.properties file and puts them in the
     * properties objects.
     */
    protected void loadFile() {
        try {
            String filename = BdEnvironment.vfsRoot() + "/BDMV/JAR/88888/boot.properties";
            FileInputStream in = new FileInputStream(filename);
            // The inner finally closes the stream even when load throws, and the outer catch then
            // reports the error.
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an integer from the properties object.
     * @param propName the name of the property to fetch
     * @param defaultValue value to be used if property cannot be fetched
     * @return the integer value contained in the property
     */
    protected int getIntProperty(String propName, int defaultValue) {
        int intValue;
        try {
            String value = properties.getProperty(propName);
            // A missing key passes null to parseInt, which throws NumberFormatException, so the
            // default is used.
            intValue = Integer.parseInt(value);
        } catch (Exception e) {
            intValue = defaultValue;
        }
        return intValue;
    }
}
