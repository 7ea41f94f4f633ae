/*
 * TimerTask whose run passes the FileDownloader it holds to the static FileDownloader.fireTimeout.
 */
import java.util.TimerTask;

class ExpiryTask extends TimerTask {

    private final FileDownloader owner;

    ExpiryTask(FileDownloader owner) {
        this.owner = owner;
    }

    public void run() {
        FileDownloader.fireTimeout(owner);
    }

}
