/**
 * One file entry of a server answer: where to fetch it, its size, the name it is stored under in
 * local storage, and whether it is a zip to unpack, the manifest (bumf) or its signature (busf).
 */
public class DownloadItem {

    private String uri;
    private String fileSize;
    private String localStorage;
    private boolean zip;
    private boolean bumf;
    private boolean busf;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /** The size in bytes as the server wrote it. */
    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getLocalStorage() {
        return localStorage;
    }

    public void setLocalStorage(String localStorage) {
        this.localStorage = localStorage;
    }

    public boolean isZip() {
        return zip;
    }

    public void setZip(boolean zip) {
        this.zip = zip;
    }

    public boolean isBumf() {
        return bumf;
    }

    public void setBumf(boolean bumf) {
        this.bumf = bumf;
    }

    public boolean isBusf() {
        return busf;
    }

    public void setBusf(boolean busf) {
        this.busf = busf;
    }
}
