/*
 * Checks for a newer preroll template by reading the installed template version from binding unit
 * storage and sending it to the server through the UpdateChecker base class. parseResponse builds
 * a PrerollUpdateResponseHandler from the installed version, parses the server XML into it and
 * rejects status codes other than 100. downloadResources then starts the download on that handler, so it
 * expects parseResponse to have assigned updater first.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A task that will read the locally-cached template version and check
 * with the server to see if there's a newer version to be downloaded.
 */
public class TemplateVersionTask extends UpdateChecker {

    /**
     * Create an instance of the checker with the unzip timeout to be used for the downloaded zip.
     */
    public TemplateVersionTask(int unzipTimeoutMillis, int timeout, String hostPath, TimeoutListener timeoutListener, HttpHeaders headers,
                               String infoPath, String altInfoPath) {
        super(false, unzipTimeoutMillis, timeout, hostPath, timeoutListener, headers, infoPath, altInfoPath, "");
    }

    /**
     * Opens the update.prp file in the BUDA, and returns the templateVersion property from it.
     */
    public String readTemplateVersion() {
        Properties installedProperties = new Properties();
        try {
            StringBuffer buf = new StringBuffer();
            buf.append(BdEnvironment.bindingUnitRoot()).append(File.separator);
            buf.append(Identifiers.getOrganizationId());
            // The path is the binding unit root, then the organization ID, then preroll, then
            // update.prp, joined with the platform separator.
            buf.append(File.separator).append("preroll").append(File.separator).append("update.prp");
            FileInputStream in = new FileInputStream(buf.toString());
            try {
                installedProperties.load(in);
            } finally {
                in.close();
            }
            // A file without templateVersion yields null here; only an exception yields 0.
            String installedVersion = installedProperties.getProperty("templateVersion");
            System.out.println("templateVersion in BUDA = " + installedVersion);
            return installedVersion;
        } catch (Exception e) {
            Log.logException(e, false);
            return "0";
        }
    }

    /**
     * Always returns "0".
     * @return the version string "0"
     */
    public String readUpdateVersion() {
        return "0";
    }

    /**
     * Reads the response into a PrerollUpdateResponseHandler created with
     * the installed template version, and throws if the status code is not 100.
     */
    protected void parseResponse(HttpPostClient client) throws IOException {
        // readTemplateVersion runs again for every response, so the file is reread each time.
        updater = new PrerollUpdateResponseHandler(unzipTimeoutMillis, readTemplateVersion());
        updater.setHost(host);
        String xmlResponse = client.readResponse();
        Log.log(xmlResponse, Log.INFO);
        XmlTagParser.parse(xmlResponse, updater);
        // Any status other than 100 raises an IOException carrying the handler's status code and
        // text.
        if (updater.getId() != 100) {
            throw new IOException("Status code " + updater.getId() + ": " + updater.getStatusText());
        }
    }

    /**
     * Begins the download as a non-mandatory update, reporting to the
     * listener that will monitor the update process.
     */
    public void downloadResources(ResourceListener listener) {
        updater.startDownload(listener, false);
    }
}
