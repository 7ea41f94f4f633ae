/*
 * Request headers carrying identity and version values. The constructor copies the given headers
 * or, when none are given on a profile 2 player, fills in disc, organization and player identity
 * headers itself. In every case it then appends three version headers read from properties entries
 * in the bootloader JAR under BDMV/JAR of the virtual file system root.
 */
import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class VersionInfo extends HttpHeaders {
    private String bootloaderVersion;
    private String bdLiveVersion;
    private String coreVersion;

    public VersionInfo(HttpHeaders httpRequestHeaders, String bootloaderEntryNameOnDisc, String bootloaderEntryNameInBdJointArchive)
    {
        // An empty header set on a player that is not profile 2 falls through to the copy loop,
        // which adds nothing, leaving only the version headers.
        if (httpRequestHeaders.size() == 0 && BdEnvironment.isProfile2())
        {
            addHeader("Disc-Id", Identifiers.getDiscId());
            addHeader("Organization-Id", Identifiers.getOrganizationId());
            // Without online capability, the player-specific headers get all-zero UUID strings and
            // PMSN gets the text null.
            if (BdEnvironment.isOnlineCapable())
            {
                addHeader("Player-Id", BdEnvironment.deviceBindingId());
                addHeader("Volume-Id", BdEnvironment.volumeId());
                addHeader("PMSN", BdEnvironment.pmsnText());
                addHeader("Unformatted-Disc-Id", Identifiers.getCurrentDiscId());
                addHeader("Unformatted-Player-Id", BdEnvironment.deviceBindingIdText());
                addHeader("Unformatted-Volume-Id", BdEnvironment.volumeIdText());
            }
            else
            {
                addHeader("Player-Id", "00000000-0000-0000-0000-000000000000");
                addHeader("Volume-Id", "00000000-0000-0000-0000-000000000000");
                addHeader("PMSN", "null");
                addHeader("Unformatted-Disc-Id", "00000000-0000-0000-0000-000000000000");
                addHeader("Unformatted-Player-Id", "00000000-0000-0000-0000-000000000000");
                addHeader("Unformatted-Volume-Id", "00000000-0000-0000-0000-000000000000");
            }
        }
        else
        {
            for (int i = 0; i < httpRequestHeaders.size(); ++i)
            {
                addHeader(httpRequestHeaders.getName(i), httpRequestHeaders.getValue(i));
            }
        }
        // Versions default to unknown, so the three version headers are added even when the JAR
        // cannot be read.
        loadVersions(bootloaderEntryNameOnDisc, bootloaderEntryNameInBdJointArchive);
        addHeader("Bootloader-Version", bootloaderVersion);
        addHeader("BDLiveFramework-Version", bdLiveVersion);
        addHeader("Core-Version", coreVersion);
    }

    private void loadVersions(String bootloaderOnDisc, String bootloaderInBdjArchive) {
        
        // if versions loading fails this will remain unknown
        bootloaderVersion = "unknown";
        bdLiveVersion = "unknown";
        coreVersion = "unknown";
        
        try {
            // For example, BOOT becomes BOOT.jar, while BOOT.jar is left as is.
            if (!bootloaderOnDisc.endsWith(".jar")) {
                bootloaderOnDisc += ".jar";
            }
            
            // An IOException here skips loadJarVersions and leaves bdLiveVersion and coreVersion
            // at unknown; one from loadJarVersions keeps the bootloader version already read.
            loadBootloaderVersion(bootloaderOnDisc, bootloaderInBdjArchive);
            loadJarVersions(bootloaderOnDisc);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadJarVersions(String jarName) throws IOException {        
        String jarPath = System.getProperty("bluray.vfs.root") + File.separator + "BDMV" + File.separator + "JAR";
        
        File bootloaderFile = new File(jarPath, jarName);
        
        // The same JAR is opened again here after loadBootloaderVersion has closed it; the finally
        // block closes it even when reading an entry fails.
        JarFile jarFile = new JarFile(bootloaderFile);
        try {
            JarEntry bdLiveVersionEntry = jarFile.getJarEntry("bdlive.version");
            
            // A missing entry leaves the version at unknown.
            if (bdLiveVersionEntry != null) {                        
                bdLiveVersion = readVersion(jarFile, bdLiveVersionEntry);
            }
            
            JarEntry coreVersionEntry = jarFile.getJarEntry("core.version");
            
            if (coreVersionEntry != null) {
                coreVersion = readVersion(jarFile, coreVersionEntry);
            }
        } finally {
            jarFile.close();
        }
    }

    private void loadBootloaderVersion(String onDiscJarName, String bdInArchiveBootloaderEntryName) throws IOException {
        String jarPath = System.getProperty("bluray.vfs.root") + File.separator + "BDMV" + File.separator + "JAR";
        
        File bootloaderFile = new File(jarPath, onDiscJarName);
        
        JarFile jarFile = new JarFile(bootloaderFile);
        try {
            // The entry name is the second constructor argument, looked up inside the on-disc JAR.
            JarEntry bootloaderVersionEntry = jarFile.getJarEntry(bdInArchiveBootloaderEntryName);
            
            if (bootloaderVersionEntry != null) {
                bootloaderVersion = readVersion(jarFile, bootloaderVersionEntry);
            }
        } finally {
            jarFile.close();
        }
    }

    private String readVersion(JarFile jarFile, JarEntry entry) throws IOException {
        Properties properties = new Properties();
        // Joins release.number and version.number with a dot, e.g. 2 and 14 give 2.14; an absent
        // key appears as null, as in null.14.
        properties.load(jarFile.getInputStream(entry));
        String release = (String)properties.get("release.number");
        String version = (String)properties.get("version.number");
        return release + "." + version;
    }
}
