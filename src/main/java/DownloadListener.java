/**
 * ResourceListener that only logs: progress byte counts are added to a running total that is
 * logged at debug level, errors are logged verbosely, and completion and cancellation are logged
 * as debug messages.
 */
public class DownloadListener implements ResourceListener {

    private long bytesDownloaded;
    
    public void onProgress(long bytes) {
        bytesDownloaded += bytes;
        Log.log("downloaded " + bytesDownloaded + " bytes total.", Log.DEBUG);
    }

    public void onComplete() {
        Log.log("download complete", Log.DEBUG);
    }

    public void onError(Exception e) {
        Log.logException(e, true);
    }

    public void onCancel() {
        Log.log("download cancelled", Log.DEBUG);
    }

}
