/*
 * Static helpers for disc and organization ids, hex and UUID formatting, lenient number parsing
 * and UTF-8 file reading. Public override fields take precedence over the real ids. The
 * organization id is read once from the disc certificate file and cached.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringWriter;

import org.bluray.ti.DiscManager;

public class Identifiers {

    /**
     * Holds the organization id after the first successful read; a failed read is not cached, so
     * it is retried on the next call.
     */
    private static String cachedCertificateId;

    public static String discIdOverride;
    public static String organizationIdOverride;

    /**
     * Any exception, including the one from a null string, yields the default, e.g. abc with
     * default 5 returns 5 after logging at level 200.
     */
    public static int parseIntOrDefault(String str, int defaultValue) {
        int value;
        try {
            value = Integer.parseInt(str);
        }
        catch (Exception e) {
            Log.log("Exception parsing " + str + " as int. Returning default value, " + defaultValue, 200);
            value = defaultValue;
        }
        return value;
    }

    public static long parseLongOrDefault(String str, long defaultValue) {
        long value;
        try {
            value = Long.parseLong(str);
        }
        catch (Exception e) {
            Log.log("Exception parsing " + str + " as long. Returning default value, " + defaultValue, 200);
            value = defaultValue;
        }
        return value;
    }

    public static String formatUuid(String id) {
        // Shorter ids are left-padded with zeros to 32 characters, e.g. ABC becomes
        // 00000000-0000-0000-0000-000000000ABC; characters past the 32nd are dropped.
        if (id.length() < 32) {
            char[] value = new char[32];
            for (int i = 0; i < 32; i++) {
                int diff = 32 - id.length();
                if (i < diff) value[i] = '0';
                else
                    value[i] = id.charAt(i - diff);
            }
            id = new String(value);
        }
        return id.substring(0, 8) + "-" + id.substring(8, 12) + "-" + id.substring(12, 16) + "-" + id.substring(16, 20) + "-" + id.substring(20, 32);
    }

    public static String bytesToUuid(byte[] bytes) {
        return formatUuid(bytesToHex(bytes));
    }

    public static String getDiscId() {
        return formatUuid(getCurrentDiscId());
    }

    public static String getCurrentDiscId() {
        // Returns the override as is, without UUID formatting; getDiscId formats either source.
        if (discIdOverride != null) {
            return discIdOverride;
        }
        else {
            return DiscManager.getDiscManager().getCurrentDisc().getId();
        }
    }

    public static String getOrganizationId() {

        if (organizationIdOverride != null) {
            return organizationIdOverride;
        }

        if (cachedCertificateId != null) {
            return cachedCertificateId;
        }

        try {

            StringBuffer path = new StringBuffer();
            path.append(System.getProperty("bluray.vfs.root"));
            path.append(File.separator);
            path.append("CERTIFICATE");
            path.append(File.separator);
            path.append("id.bdmv");

            // Reads 4 bytes at offset 40 of CERTIFICATE/id.bdmv under the bluray.vfs.root property
            // and lowercases their hex, e.g. bytes 0A 1B 2C 3D give 0a1b2c3d.
            RandomAccessFile file = new RandomAccessFile(path.toString(), "r");
            byte[] buf = new byte[4];

            try {
                file.seek(40);
                file.read(buf);
            }
            finally {
                file.close();
            }

            cachedCertificateId = bytesToHex(buf).toLowerCase();

            return cachedCertificateId;

        }
        catch (Exception ex) {
            ex.printStackTrace();
            return "00000000";
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Pads values below 0x10 with a leading zero so each byte gives exactly two uppercase
            // digits, e.g. {0x0A, 0xFF} gives 0AFF.
            if (unsignedByte(bytes[i]) < 0x10) ret.append('0');
            ret.append(Integer.toHexString(unsignedByte(bytes[i])).toUpperCase());
        }
        return ret.toString();
    }

    private static int unsignedByte(byte b) {
        // Masks to 0..255 so a negative byte such as -1 becomes 255 instead of being
        // sign-extended.
        return b & 0xFF;
    }

    public static StringWriter readFileToString(File file) {
        StringWriter sw = new StringWriter();
        int c;
        FileInputStream is = null;
        InputStreamReader reader = null;
        try {
            is = new FileInputStream(file);
            reader = new InputStreamReader(is, "UTF-8");
            // Copies one character at a time; after an error the characters read so far are still
            // returned, and the writer returned is never null.
            while ((c = reader.read()) != -1) {
                sw.write(c);
            }
        }
        catch (Exception e) {
            Log.logException(e, false);
        }
        finally {
            try {
                sw.close();
                if (is != null) is.close();
                if (reader != null) reader.close();
            }
            catch (IOException e) {
                Log.logException(e, false);
            }
        }

        return sw;
    }

}
