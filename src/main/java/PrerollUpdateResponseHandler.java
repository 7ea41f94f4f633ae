/*
 * Downloads each item in the inherited resources list into the download directory and reports
 * progress and outcome to a ResourceListener. A zip item is extracted only when its
 * preroll/update.prp entry does not name a template version equal to the current one. Before any
 * download starts, the response's version is written to feed.prp. Each destination path is checked
 * to stay inside the directory. A failed download reports onCancel and an extraction timeout
 * reports onError; either one stops the loop, and onComplete is reported only after all items
 * succeed.
 */
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PrerollUpdateResponseHandler extends UpdateResponseHandler {
    /**
     * Compared case-insensitively with the templateVersion property inside each downloaded zip.
     */
    private String currentTemplateVersion;
    
    public PrerollUpdateResponseHandler(int unzipTimeoutMillis, String currentTemplateVersion) {
        super(unzipTimeoutMillis);
        this.currentTemplateVersion = currentTemplateVersion;
    }
    
	/**
	 * Items are handled in list order, so if several items are flagged bumf or busf, the field
	 * ends up holding the last one's file.
	 */
	protected void startDownload(ResourceListener listener, boolean deviceMustExist) {
		Log.log("PrerollUpdateResponseHandler downloadResources()", Log.DEBUG);
		saveFeedProperties();
		downloader = new FileDownloader();
		downloader.setListener(listener);
		String dir = getDownloadPath(deviceMustExist);
		ZipExtractor zipExtractor = new ZipExtractor(unzipTimeoutMillis, dir);
		zipExtractor.setListener(listener);
		try {
			for (int n = 0; n < resources.size(); n++) {
				DownloadItem item = (DownloadItem)resources.get(n);
				Log.log("Downloading " + item.getUri(), Log.INFO);
				// A name that escapes dir, such as "../x", makes this throw IOException, which the
				// catch below reports through onError.
				File file = resolveInDirectory(dir, item.getLocalStorage());
				Log.log("destination " + file.getAbsolutePath(), Log.INFO);
				if (item.isBumf()) {
					bumfFile = file;
				}
				if (item.isBusf()) {
					busfFile = file;
				}
				// A false return stops the whole run at this item; files already downloaded are
				// left in place.
				if (!downloader.download(item.getUri(), file)) {
					listener.onCancel();
					return;
				} else if (item.isZip()) {
					if (needsTemplateUpdate(zipExtractor, item)) {
					    Log.log("Trying alternative unzip method.", Log.INFO);
					    Log.log("containsNewTemplates() returned true.  Unzipping file.", Log.INFO);
						if (!zipExtractor.extract(item)) {
							listener.onError(new Exception("File Unzip Timeout Reached."));
							return;
						}
					} else {
						Log.log("containsNewTemplates() returned false.  File not unzipped.", Log.INFO);
					}
				}

			}
			listener.onComplete();
		} catch (Exception e) {
			listener.onError(e);
		}
	}

	/**
	 * Compares canonical paths after appending a separator to the base, so with base "/dl" a file
	 * at "/dl2/x" does not pass the prefix check.
	 */
	private static File resolveInDirectory(String dir, String fileName) throws IOException {
		File file = new File(dir, fileName);
		String basePath = new File(dir, "").getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid download file name: " + fileName);
		}
		return file;
	}

	/**
	 * Returns true when openEntry returns null or the entry has no templateVersion. Otherwise it
	 * returns true only if the versions differ ignoring case, so "2.1" against "2.1" gives false.
	 */
	private boolean needsTemplateUpdate(ZipExtractor zipExtractor, DownloadItem item) throws IOException {
	    boolean updateNeeded = true;
	    InputStream inputStream = zipExtractor.openEntry(item, "preroll/update.prp");
	    if (inputStream != null) {
	        try {
                Properties props = new Properties();
    	        props.load(inputStream);
    	        String templateVersionInZip = props.getProperty("templateVersion");
    	        Log.log("templateVersion in downloaded zip file = " + templateVersionInZip, Log.INFO);
    	        Log.log("currentTemplateVersion = " + currentTemplateVersion, Log.INFO);
    	        
    	        // The early return still runs the finally block, so the entry stream is closed.
    	        if (templateVersionInZip == null) {
    	            return true;
    	        }
    	        
    	        updateNeeded = !templateVersionInZip.equalsIgnoreCase(currentTemplateVersion);
	        } finally {
	            inputStream.close();
	        }
	    }
	    
	    return updateNeeded;
    }
	
	/**
	 * Writes bootloaderVersion=version into feed.prp in the directory from getDownloadPath(false).
	 * On IOException the stack trace is printed and the partial file is deleted, but the downloads
	 * still go ahead.
	 */
	private void saveFeedProperties() {
		System.out.println("version from response= " + this.version);
		String dir = getDownloadPath(false);
		File file = new File(dir, "feed.prp");
		
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			BufferedOutputStream outputStream = new BufferedOutputStream(fileOutputStream);
			try {
				Properties props = new Properties();
				props.setProperty("bootloaderVersion", String.valueOf(version));
				props.store(outputStream, "Properties for Media Feed API");
			} finally {
				fileOutputStream.close();
				outputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
	}
}
