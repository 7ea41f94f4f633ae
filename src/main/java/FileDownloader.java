import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Timer;

/**
 * Class that downloads a resource from a URL and saves it to a file.
 */
public class FileDownloader
{
    /** Listener to receive download progress. */
    private ResourceListener listener;
    /** Download state flag. */
    private boolean continueDownloading;
    /** Time spent writing to file system. */
    private long writeTime;
    /** Time spent reading from URL input stream. */
    private long readTime;
    /** Amount of data read. */
    private long totalBytes;
    /** Timer that detects expired timeouts. */
    private Timer timer;
    /** Length of timeout period in milliseconds. */
    private long timeoutMillis;

    /**
     * Constructor that sets the default download listener.
     */
    public FileDownloader()
    {
        setListener(new DownloadListener());
    }

    /**
     * Sets the listener to respond to download progress steps.
     * @param listener the new download listener.
     */
    public void setListener(ResourceListener listener)
    {
        if (listener != null)
        {
            //if listener is not null, set to custom listener object
            this.listener = listener;
        }
    }

    /**
     * Downloads resource from given URL and saves it to a file.
     * @param urlString location of the resource to download.
     * @param filePath local path the resource is saved to.
     * @return true if download was successful.
     * @throws IOException thrown if IO exception occurs.
     */
    public boolean download(String urlString, File filePath) throws IOException
    {
        return download(urlString, filePath, 128 * 1024);
    }
    
    /**
     * Initializes download timeout timer.
     */
    private void scheduleTimeout()
    {
        if(timer == null) return;
        
        timer.schedule(new ExpiryTask(this), timeoutMillis);
    }
    
    /**
     * Callback that gets invoked from ExpiryTask when timeout occurs.
     */
    private void onTimeout()
    {
        System.out.println("DOWNLOAD TIMEOUT EXPIRED!");
        Log.log("DOWNLOAD TIMEOUT EXPIRED!", Log.INFO);
        stopDownload(); //abort downloading
    }

    /**
     * Downloads resource from given URL and saves it to a file.
     * @param urlString location of the resource to download.
     * @param filePath local path the resource is saved to.
     * @param bufferSize size of buffer to read from URL.
     * @return true if download was successful.
     * @throws IOException thrown if IO exception occurs.
     */
    public boolean download(String urlString, File filePath, int bufferSize) throws IOException
    {
        Log.log("FileDownloader downloading url " + urlString, Log.DEBUG);

        InputStream in;
        OutputStream out;

        //instantiate urlObject, openConnection, create directories
        URL url = new URL(urlString);
        url.openConnection();
        filePath.getAbsoluteFile().getParentFile().mkdirs();

        //Initialize timeout
        scheduleTimeout();
        
        long openUrlStart = System.currentTimeMillis();
        in = url.openStream();
        long openUrlTime = System.currentTimeMillis() - openUrlStart;
        Log.log("Opening URL input stream took " + openUrlTime + " milliseconds.", Log.INFO);
        out = new FileOutputStream(filePath);

        Log.log("Buffer size is " + (bufferSize / 1024) + " KB", Log.INFO);
        byte[] buffer = new byte[bufferSize];
        int numRead = 0;
        readTime = 0;
        writeTime = 0;
        totalBytes = 0;

        allowDownload();
        try
        {
            while (numRead != -1 && isDownloading())
            {
                long readStart = System.currentTimeMillis();
                numRead = in.read(buffer);
                long readTimeOfRead = System.currentTimeMillis() - readStart;
                readTime += readTimeOfRead;

                // update progress listener to update progress screen
                if (listener != null && numRead != -1)
                {
                    listener.onProgress(numRead);
                }

                if (numRead != -1)
                {
                    totalBytes += numRead;
                    long writeTimeStart = System.currentTimeMillis();
                    out.write(buffer, 0, numRead);
                    long writeTimeOfWrite = System.currentTimeMillis() - writeTimeStart;
                    writeTime += writeTimeOfWrite;
                }
            }
            
            if(timer != null)
            {
                System.out.println("CANCEL TIMER.");
                System.out.println("continueDownloading = " + continueDownloading);
                timer.cancel();
            }
        }
        finally
        {
            long writeTimeStart = System.currentTimeMillis();
            out.close();
            in.close();
            writeTime += System.currentTimeMillis() - writeTimeStart;

            Log.log("Total read time from URL input stream = " + readTime + " millis.", Log.INFO);
            Log.log("Total write time to file system = " + writeTime + " millis.", Log.INFO);
        }

        return isDownloading();
    }

    /** Allows the download to proceed. */
    public synchronized void allowDownload()
    {
        continueDownloading = true;
    }

    /** Stops the download from proceeding. */
    public synchronized void stopDownload()
    {
        continueDownloading = false;
    }

    /** @return true if the download should proceed. */
    public synchronized boolean isDownloading()
    {
        return continueDownloading;
    }

    /**
     * Method invoked by class ExpiryTask to fire timeout event in this bean.
     * @param downloader the owner of the timeout.
     */
    static void fireTimeout(FileDownloader downloader)
    {
        downloader.onTimeout();
    }
}
