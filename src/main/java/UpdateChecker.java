import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Properties;
import java.util.Timer;

import org.bluray.vfs.PreparingFailedException;

/**
 * Manages retrieval of the update XML from the server and downloading of
 * resources.
 */
public class UpdateChecker
{
    /** URL of HTTP server. */
    private String updateUrl;
    /** Flag indicating if this connection has timed out. */
    private boolean timedOut;
    /** Host name of web server. */
    protected String host;
    private final int port = 200;
    /** Parser for HTTP response. */
    protected UpdateResponseHandler updater;
    /** Listener that responds to update timeout events. */
    private TimeoutListener listener;
    /** HTTP request headers. */
    protected VersionInfo requestHeaders;
    /** Three letter language code. */
    private String language;
    /** Timeout duration. */
    protected int timeoutMillis;
    /** Path to property file with persistent values. */
    protected String propertyPath;
    /** Unzip timeout in milliseconds passed to the response handler. */
    protected int unzipTimeoutMillis;
    /** Flag passed to the response handler when downloading resources. */
    private boolean checking;

    /**
     * Constructs object to manage retrieval of the update XML.
     * @param startup flag passed to the response handler when downloading.
     * @param unzipTimeoutMillis unzip timeout passed to the response handler.
     * @param timeoutMillis timeout duration.
     * @param hostPath path to file containing update host.
     * @param listener update timeout event listener.
     * @param headers player settings in HTTP header format (name-value pairs)
     *        that are sent in the HTTP request.
     */
    public UpdateChecker(boolean startup, int unzipTimeoutMillis, int timeoutMillis, String hostPath,
            TimeoutListener listener, HttpHeaders headers, String infoPath, String altInfoPath, String propertyPath)
    {
        this.unzipTimeoutMillis = unzipTimeoutMillis;
        this.timeoutMillis = timeoutMillis;
        this.listener = listener;
        this.language = "eng";

        FileLineReader hostReader = new FileLineReader(hostPath);
        host = hostReader.getFirstLine();
        Log.log("host from PRF = " + host, Log.DEBUG);

        updateUrl = "http://" + host + "/BDLiveServices/service.asmx/BootLoader";

        this.propertyPath = propertyPath;
        requestHeaders = new VersionInfo(headers, infoPath, altInfoPath);
        this.checking = startup;
    }

    /**
     * Constructs object to manage retrieval of the update XML.
     * @param startup flag passed to the response handler when downloading.
     * @param timeoutMillis timeout duration.
     * @param hostPath path to file containing update host.
     * @param listener update timeout event listener.
     * @param headers player settings in HTTP header format (name-value pairs)
     *        that are sent in the HTTP request.
     */
    public UpdateChecker(boolean startup, int timeoutMillis, String hostPath,
            TimeoutListener listener, HttpHeaders headers, String infoPath, String altInfoPath, String propertyPath)
    {
        this(startup, 0, timeoutMillis, hostPath, listener, headers, infoPath, altInfoPath, propertyPath);
    }

    /** @return true if automatic update was successfully performed. */
    public boolean checkProfile()
    {
        if (!BdEnvironment.isProfile2())
        {
            Log.log("Player is not profile 2.", Log.DEBUG);
        }

        if (!BdEnvironment.isProfile2() || BdEnvironment.isLocalStorageLevelZero() || !BdEnvironment.hasLocalStorage())
        {
            return false;
        }

        return runUpdate();
    }

    /** @return true if manual update was successfully performed. */
    public boolean runUpdate()
    {
        try
        {
            performUpdate();
            return true;
        }
        catch (Exception ex)
        {
            // log exception
            Log.logException(ex, false);
        }
        return false;
    }

    /**
     * Creates HTTP post request and sends to server.
     * @throws CodedException thrown if the server returns an HTTP error.
     * @throws IOException thrown if IO exception occurs.
     */
    private void performUpdate() throws CodedException, IOException
    {
        HttpPostClient request;
        Timer timer;

        timer = new Timer();
        try
        {
            request = new HttpPostClient();
            timer.schedule(new CheckTimeoutTask(this), timeoutMillis);
            sendRequest(request);
            timer.cancel();
            if (isTimedOut())
            {
                throw new IOException("Timed out before the server answered");
            }
            parseResponse(request);
        }
        catch (Exception ex)
        {
            timer.cancel();
            throw ex;
        }
    }

    /**
     * @return the updateVersion value of the property file, or "0" if it
     *         cannot be read.
     */
    public String readUpdateVersion()
    {
        Properties props = new Properties();
        try
        {
            FileInputStream in = new FileInputStream(BdEnvironment.vfsRoot() + propertyPath);
            try
            {
                props.load(in);
            }
            finally
            {
                in.close();
            }
            return props.getProperty("updateVersion", "0");
        }
        catch (Exception ex)
        {
        }
        return "0";
    }

    /** Dumps HTTP request header to log. */
    private void logHeaders()
    {
        Log.log("HTTP Header of request:", Log.INFO);
        for (int i = 0; i < requestHeaders.size(); i++)
        {
            Log.log(requestHeaders.getName(i) + " = " + requestHeaders.getValue(i), Log.INFO);
        }
    }

    /**
     * Creates and sends HTTP post to server to check for updates.
     * @param request object to manage HTTP connection.
     * @throws CodedException thrown if HTTP response status code is not 200.
     * @throws IOException thrown if IO exception occurs.
     */
    private void sendRequest(HttpPostClient request) throws CodedException, IOException
    {
        logHeaders();
        int status = request.post(updateUrl, requestHeaders, buildRequestXml(readUpdateVersion()));
        if (status != HttpURLConnection.HTTP_OK)
        {
            throw new CodedException("HTTP error ", status);
        }
    }

    /**
     * Parses HTTP response.
     * @throws IOException thrown if the response status code is not 100 or
     *         an IO exception occurs
     */
    protected void parseResponse(HttpPostClient request) throws IOException
    {
        updater = new UpdateResponseHandler(unzipTimeoutMillis);
        updater.setHost(host);
        String content = request.readResponse();
        Log.log(content, Log.INFO);
        XmlTagParser.parse(content, updater);
        if (updater.getId() != 100)
        {
            throw new IOException("Status code " + updater.getId() + ": " + updater.getStatusText());
        }
    }

    /** Marks this connection as expired or having timed out. */
    private synchronized void markTimedOut()
    {
        timedOut = true;
    }

    /** @return true if the connection has timed out. */
    private synchronized boolean isTimedOut()
    {
        return timedOut;
    }

    /**
     * Constructs XML body of HTTP post request, which specifies version number
     * of virtual package.
     * @return XML in HTTP post request body
     */
    private String buildRequestXml(String version)
    {
        StringBuffer xml = new StringBuffer();
        xml.append("xmlstring=<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<update version=\"");
        xml.append(version);
        xml.append("\" language=\"");
        xml.append(language);
        xml.append("\">");
        xml.append("</update>");

        return xml.toString();
    }

    /**
     * @return the total download size reported by the server.
     */
    public long getTotalDownloadSize()
    {
        return updater.getTotalDownloadSize();
    }

    /** @return true if there is sufficient space to store downloaded data. */
    public boolean hasSufficientSpace()
    {
        return BdEnvironment.hasFreeSpace(getTotalDownloadSize());
    }
    
    public void downloadResources(ResourceListener listener)
    {
        updater.downloadResources(listener, checking);
    }

    /** Cancels download of current set of resources. */
    public void cancelDownload()
    {
        updater.cancelDownload();
    }

    /** Asks the player to switch its virtual file system to the downloaded files. */
    public void requestUpdating() throws PreparingFailedException
    {
        updater.requestUpdating();
    }

    /** Callback from CheckTimeoutTask when timeout occurs. */
    void onTimeout()
    {
        Log.log("TIMEOUT EXPIRED!", Log.INFO);
        markTimedOut();
        listener.onTimeout();
    }

    public void copyBumf(String path) throws IOException
    {
        updater.copyBumf(path);
    }

    public void copyBusf(String path) throws IOException
    {
        updater.copyBusf(path);
    }
}
