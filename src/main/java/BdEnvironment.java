/*
 * Reads player capabilities and identifiers from Java system properties and the AACS online
 * attribute classes, returning fixed fallback values instead of throwing. Online capability gates
 * every identifier query: the ID methods call isOnlineCapable before constructing DeviceAttribute
 * or MediaAttribute, then convert the bytes through Identifiers. The PMSN is fetched into a static
 * field shared by all callers and is requested again only while it is still null. Storage checks
 * read the local storage level property and the binding unit data area from StorageManager.
 */
import com.aacsla.bluray.online.DeviceAttribute;
import com.aacsla.bluray.online.MediaAttribute;

import java.io.File;

import org.bluray.storage.StorageManager;

/**
 * The BdEnvironment class encapsulates the "system
 * property" mechanisms that the player uses to provide data to
 * Xlets.
 */
public class BdEnvironment {

    /**
     * Filled by obtainPmsn. It stays null until the player returns a non-null value, so a null
     * result is requested again on the next call.
     */
    private static byte[] pmsn = null;

    /**
     * Returns a boolean indicating whether or not the player is
     * "online capable".
     *
     * @return true if the player reports online capability,
     * otherwise false
     */
    public static boolean isOnlineCapable(){
        boolean isCapable = false;
        try {
            String propName = "aacs.bluray.online.capability";
            // Each call reads the property afresh; nothing is cached.
            String value = System.getProperty(propName);
            Log.log("System property " + propName + " = " + value, Log.DEBUG);
            // The comparison is exact and case-sensitive: only the string YES counts, and a
            // missing property gives false.
            isCapable = "YES".equals(value);
        } catch (SecurityException e) {
            // A SecurityException while reading the property is logged and treated as not capable.
            Log.logException(e, false);
        }
        return isCapable;
    }

    /**
     * Returns a boolean indicating whether or not the player is
     * compatible with Profile 2.
     *
     * @return true if the player is compatible with Profile 2,
     * else returns false
     */
    public static boolean isProfile2(){
        String BLURAY_PROFILE2_PROPERTY = "bluray.profile.2";
        // Unlike in isOnlineCapable, a SecurityException here is not caught and reaches the
        // caller.
        String value = System.getProperty(BLURAY_PROFILE2_PROPERTY);
        Log.log("System property " + BLURAY_PROFILE2_PROPERTY + " = " + value, Log.DEBUG);
        // Also matches only an exact YES, so a missing property gives false.
        return "YES".equals(value);
    }

    /**
     * Returns the directory at which the Virtual
     * File System is mounted. This is used when building
     * the paths of the properties files on the disc.
     *
     * @return the VFS root directory
     */
    public static File vfsRoot(){
        // Reads the property on every call; BootConfig and DiscProperties append fixed paths to
        // the result.
        return new File(System.getProperty("bluray.vfs.root"));
    }

    /**
     * Returns the name of the directory at which the Virtual
     * File System is mounted.
     *
     * @return the name of the VFS root directory
     */
    public static String vfsRootPath(){
        return System.getProperty("bluray.vfs.root");
    }

    /**
     * Returns the name of the directory at which the Binding
     * Unit Local Storage is rooted. e.g. "BUDA"
     *
     * @return the name of the directory
     */
    public static String bindingUnitRoot(){
        return System.getProperty("bluray.bindingunit.root");
    }

    /**
     * Returns a boolean indication whether or not the Virtual
     * File System is supported by the player.
     *
     * @return true if the VFS is supported, otherwise false
     */
    public static boolean hasLocalStorage(){
        String level = System.getProperty("bluray.localstorage.level");
        // A missing property means no local storage.
        if (null == level) {
          return false;
        }
        // Only -1 is rejected; any other value, including 0, counts as local storage being
        // present.
        if (level.equals("-1")) {
            Log.log("VFS is not supported", 200);
            return false;
        }
        return true;
    }

    /**
     * Returns true if BUDA local storage level is 0.
     *
     * @return true if BUDA local storage level is 0
     */
    public static boolean isLocalStorageLevelZero(){
        return "0".equals(System.getProperty("bluray.localstorage.level"));
    }

    /**
     * Returns a UUID in String form that can be used as an
     * identifier for the player. This value is obtained from the
     * deviceBindingID attribute provided by the
     * player to the application.
     *
     * @return a String representation of the deviceBindingID if
     * available, otherwise returns the zero UUID
     */
    public static String deviceBindingId(){
        if (isOnlineCapable()) {
            try {
                DeviceAttribute device = new DeviceAttribute();
                byte[] deviceBindingIdBytes = device.getDeviceBindingID();
                // The same fixed string is returned when the player is not online capable, returns
                // no ID, or throws.
                String deviceBindingId = "00000000-0000-0000-0000-000000000000";
                if (deviceBindingIdBytes != null)
                    deviceBindingId = Identifiers.bytesToUuid(deviceBindingIdBytes);
                return deviceBindingId;
            } catch (Exception e) {
                // Any failure from the attribute classes or the conversion is logged at level 200
                // and mapped to the fallback.
                Log.log(e.getClass() + " " + e.getMessage(), 200);
                return "00000000-0000-0000-0000-000000000000";
            }
        } else {
            return "00000000-0000-0000-0000-000000000000";
        }
    }

    /**
     * Returns a hexadecimal representation of the deviceBindingID
     * provided by the player to the application.
     *
     * @return the deviceBindingID provided by the player if
     * possible, otherwise "null"
     */
    public static String deviceBindingIdText(){
        // In every failure case this returns the literal text null, not a null reference.
        if (!isOnlineCapable())
            return "null";
        try {
            DeviceAttribute device = new DeviceAttribute();
            byte[] b = device.getDeviceBindingID();
            // A null ID from the player is also reported as the text null.
            if (b == null)
                return "null";
            return Identifiers.bytesToHex(b);
        } catch (Exception e) {
            Log.log(e.getClass() + " " + e.getMessage(), 200);
            return "null";
        }
    }

    /**
     * Returns a UUID in String form that can be used as an
     * identifier for the disc. This value is obtained from the
     * volumeID media attribute provided by the player to
     * the application.
     *
     * @return a String representation of the volumeID if
     * available, otherwise returns the zero UUID
     */
    public static String volumeId(){
        if (isOnlineCapable()) {
            try {
                MediaAttribute media = new MediaAttribute();
                byte[] volumeIdBytes = media.getVolumeID();
                // Follows the same fallback pattern as deviceBindingId, using the volume ID from
                // MediaAttribute.
                String volumeId = "00000000-0000-0000-0000-000000000000";
                if (volumeIdBytes != null)
                    volumeId = Identifiers.bytesToUuid(volumeIdBytes);
                return volumeId;
            } catch (Exception e) {
                Log.log(e.getClass() + " " + e.getMessage(), 200);
                return "00000000-0000-0000-0000-000000000000";
            }
        } else {
            return "00000000-0000-0000-0000-000000000000";
        }
    }

    /**
     * Returns a hexadecimal representation of the volumeID
     * provided by the player to the application.
     *
     * @return the volumeID provided by the player if possible,
     * otherwise "null"
     */
    public static String volumeIdText(){
        if (!isOnlineCapable())
            return "null";
        try {
            MediaAttribute media = new MediaAttribute();
            byte[] volid = media.getVolumeID();
            if (volid == null)
                return "null";
            return Identifiers.bytesToHex(volid);
        } catch (Exception e) {
            Log.log(e.getClass() + " " + e.getMessage(), 200);
            return "null";
        }
    }

    /**
     * Returns a hexadecimal representation of the PMSN
     * provided by the player to the application.
     *
     * @return the PMSN provided by the player if possible,
     * otherwise "null"
     */
    public static String pmsnText(){
        if (!isOnlineCapable())
            return "null";
        try {
            // Goes through the cache, so only the first non-null result comes from MediaAttribute.
            byte[] b = obtainPmsn();
            if (b == null)
                return "null";
            return Identifiers.bytesToHex(b);
        } catch (Exception e) {
            Log.log(e.getClass() + " " + e.getMessage(), 200);
            return "null";
        }
    }

    /**
     * Returns the Player Media Secret Number (PMSN). This method obtains
     * the PMSN from the player only the first time that it is called.
     * From then on, this method returns the previously-obtained copy.
     */
    private static byte[] obtainPmsn() {
        // Repeats the capability check from pmsnText, so the cache is filled only on an
        // online-capable player.
        if (isOnlineCapable()) {
            if (pmsn != null) {
                Log.log("already obtained PMSN, returning that value.", Log.INFO);
            } else {
                Log.log("1st time obtaining PMSN", Log.INFO);
                MediaAttribute media = new MediaAttribute();
                pmsn = media.getPMSN();
            }
            return pmsn;
        } else {
            return null;
        }
    }

    /**
     * Returns a boolean indicating whether or not there is
     * enough free space on disc.
     *
     * @return true if there is enough free space, otherwise
     * false
     */
    public static boolean hasFreeSpace(long numBytesToDownload){
        long free = freeSpace();
        Log.log("free space on disc = " + free, Log.INFO);
        Log.log("# bytes to download = " + numBytesToDownload, Log.INFO);
        // A zero free-space result always fails, and the comparison is strict: with 1000 bytes
        // free, 999 passes but 1000 does not.
        return (free != 0 && numBytesToDownload < free);
    }


    /**
     * Returns the amount of free space in the binding unit data area.
     * @return the free space in bytes
     */
    public static long freeSpace(){
        // Reads the binding unit data area info on every call, with no caching.
        return StorageManager.getInstance().getBindingunitDataAreaInfo().getFreeSpace();
    }
}
