/*
 * Timer task whose expiry calls ZipExtractor.fireTimeout with the extractor given at construction.
 */
import java.util.TimerTask;

class UnzipTimeoutTask extends TimerTask
{
  private final ZipExtractor extractor;

  UnzipTimeoutTask(ZipExtractor e)
  {
    this.extractor = e;
  }
  public void run() { ZipExtractor.fireTimeout(this.extractor); }
}
