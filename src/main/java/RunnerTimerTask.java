import java.util.TimerTask;

class RunnerTimerTask extends TimerTask
{
  private final ZipExtractor extractor;

  RunnerTimerTask(ZipExtractor e)
  {
    this.extractor = e;
  }
  public void run() { ZipExtractor.fireTimeout(this.extractor); }
}
