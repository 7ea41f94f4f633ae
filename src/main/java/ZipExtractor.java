import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Timer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Class that extracts downloaded JAR ZIP files.
 */
public class ZipExtractor
{
    /** Listener to receive progress to update user-interface. */
    private ResourceListener listener;
    /** Extraction state flag. */
    private boolean extracting;
    /** Duration of timeout in milliseconds. */
    private int timeoutMillis;
    /** Flag set when the timeout has expired. */
    private boolean aborted;
    /** Location of extraction. */
    private String resourceDirectory;

    /**
     * Constructor.
     * @param timeoutMillis timeout duration in milliseconds.
     * @param resourceDirectory path of extracted resources.
     */
    public ZipExtractor(int timeoutMillis, String resourceDirectory)
    {
        this.timeoutMillis = timeoutMillis;
        this.resourceDirectory = resourceDirectory;
        setListener(new DownloadListener());
        aborted = false;
    }

    /**
     * Sets the listener for user interface update.
     * @param listener the new download listener.
     */
    public void setListener(ResourceListener listener)
    {
        if (listener != null)
        {
            this.listener = listener;
        }
    }

    /**
     * Flags invocation of timeout.
     */
    private synchronized void abort()
    {
        aborted = true;
    }

    /**
     * @return true if timeout has occurred.
     */
    private synchronized boolean isAborted()
    {
        return aborted;
    }

    /** Timeout callback. */
    private void onTimeout()
    {
        Log.log("UNZIP TIMEOUT EXPIRED!", Log.INFO);
        //When a timeout occurs we need to delete all of the files in the zipfile only.
        abort();
        stopExtraction();
    }

    /**
     * Extracts files contained in JAR ZIP file.
     * @param item describes the JAR ZIP file to decompress.
     * @return true if extraction was successful.
     * @throws IOException thrown if IO exception occurs.
     */
    public boolean extract(DownloadItem item) throws IOException
    {
        ZipFile zipFile = null;

        Log.log("unzip resourceDirectory = " + resourceDirectory, Log.INFO);
        File zip = new File(resourceDirectory, item.getLocalStorage());
        long startTime;
        long endTime;
        Log.log("unzipping file: " + zip.getAbsolutePath(), Log.INFO);

        Timer timer = startTimer();
        try
        {
            allowExtraction();
            zipFile = new ZipFile(zip.getAbsolutePath());
            Enumeration e = zipFile.entries();
            startTime = System.currentTimeMillis();
            Log.log("extraction started at: " + startTime, Log.INFO);
            while (e.hasMoreElements() && !isAborted())
            {
                ZipEntry entry = (ZipEntry) e.nextElement();
                if (!entry.isDirectory() && isExtracting())
                {
                    writeEntry(zipFile, entry);
                }
            }

            if (!isAborted())
            {
                if (timer != null)
                {
                    timer.cancel();
                }
                endTime = System.currentTimeMillis();
                Log.log("extraction complete at: " + endTime, Log.INFO);
                Log.log("extraction duration: " + (endTime - startTime), Log.INFO);
            }
            else
            {
                timer.cancel();
                Log.log("Deleting extracted files.", Log.INFO);
                endTime = System.currentTimeMillis();
                Log.log("extraction duration: " + (endTime - startTime), Log.INFO);
                deleteAll(zipFile);
            }
        }
        catch (Exception e)
        {
            if (timer != null)
            {
                timer.cancel();
            }
            throw e;
        }
        finally
        {
            //close the zipfile
            if (zipFile != null)
            {
                zipFile.close();
            }

            //delete the zipfile
            zip.delete();
        }

        return isExtracting();
    }

    /**
     * Deletes extracted files during timeout. Only deletes files contained in
     * currently extracting zipFile.
     * @param zipFile file containing currently extracting file.
     */
    private void deleteAll(ZipFile zipFile)
    {
        Enumeration e = zipFile.entries();
        ZipEntry entry;
        while (e.hasMoreElements())
        {
            entry = (ZipEntry) e.nextElement();
            deleteEntry(entry);
        }
    }

    /**
     * Starts timeout timer.
     * @return timer instance.
     */
    private Timer startTimer()
    {
        if (timeoutMillis <= 0)
        {
            return null;
        }
        Timer timer = new Timer();
        timer.schedule(new UnzipTimeoutTask(this), timeoutMillis);
        return timer;
    }

    /**
     * Opens a named entry of the JAR ZIP file.
     * @param item manages the JAR ZIP file.
     * @param resourceName name of resource.
     * @return stream of the entry, which closes the JAR ZIP file when it is
     *         closed, or null if it is not found.
     * @throws IOException thrown if IO exception occurs.
     */
    public InputStream openEntry(DownloadItem item, String resourceName) throws IOException
    {
        File zip = new File(resourceDirectory, item.getLocalStorage());

        Log.log("extracting file: " + resourceName, Log.INFO);

        final ZipFile zipFile = new ZipFile(zip.getAbsolutePath());
        Enumeration entries = zipFile.entries();
        while (entries.hasMoreElements())
        {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            if (entry.getName().equals(resourceName))
            {
                return new FilterInputStream(zipFile.getInputStream(entry))
                {
                    public void close() throws IOException
                    {
                        super.close();
                        zipFile.close();
                    }
                };
            }
        }
        zipFile.close();
        return null;
    }

    /**
     * Writes an extracted file to the resource directory.
     * @param zipFile file containing extracted file.
     * @param entry extracted file.
     */
    private void writeEntry(ZipFile zipFile, ZipEntry entry)
    {
        File file = new File(resourceDirectory, entry.getName());
        if (!isInResourceDirectory(file))
        {
            Log.log("Skipping entry outside resource directory: " + entry.getName(), Log.INFO);
            return;
        }
        //Make directory and all of its parent directories if they are missing.
        file.getParentFile().mkdirs();

        Log.log("Extracting " + entry.getName() + " to " + file.getAbsolutePath(), Log.DEBUG);
        try
        {
            InputStream zin = zipFile.getInputStream(entry);
            try
            {
                OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                try
                {
                    copyStream(zin, out);
                }
                finally
                {
                    out.close();
                }
            }
            finally
            {
                zin.close();
            }
        }
        catch (Exception ex)
        {
            //If an exception occurs during reading/writing files during unzipping, continue.
            Log.logException(ex, false);
        }
    }

    /**
     * Deletes the extracted file of a ZIP entry. Used in the event of a
     * timeout.
     * @param entry entry whose extracted file is deleted.
     */
    private void deleteEntry(ZipEntry entry)
    {
        File file = new File(resourceDirectory, entry.getName());
        if (file.exists() && isInResourceDirectory(file))
        {
            Log.log("Deleting file " + file.getAbsolutePath(), Log.INFO);
            file.delete();
        }
    }

    /**
     * @param file target path of an entry.
     * @return true if the file lies inside the resource directory.
     */
    private boolean isInResourceDirectory(File file)
    {
        try
        {
            String base = new File(resourceDirectory, ".").getCanonicalPath();
            if (!base.endsWith(File.separator))
            {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException ex)
        {
            return false;
        }
    }

    /**
     * Copies data from in to out while extraction is enabled.
     * @param in stream containing the extracted file.
     * @param out stream that receives the extracted file.
     * @throws IOException thrown if IO exception is thrown.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[128 * 1024];
        int len;
        while ((len = in.read(buffer)) >= 0 && isExtracting())
        {
            listener.onProgress(len);
            out.write(buffer, 0, len);
        }
    }

    /** Allows extraction of files and clears the abort flag of an earlier timeout. */
    public synchronized void allowExtraction()
    {
        extracting = true;
        aborted = false;
    }

    /** Stops extraction or decompression of files. */
    public synchronized void stopExtraction()
    {
        extracting = false;
    }

    /** @return true if decompression or extraction is enabled. */
    public synchronized boolean isExtracting()
    {
        return extracting;
    }

    /**
     * Invoked by timeout event handler from class UnzipTimeoutTask.
     * @param extractor receives timeout event.
     */
    static void fireTimeout(ZipExtractor extractor)
    {
        extractor.onTimeout();
    }
}
