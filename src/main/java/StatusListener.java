/**
 * Receives status messages with a level, and exceptions with a trace flag.
 */
public interface StatusListener
{
  public void onStatus(String message, int level);

  public void onError(Exception e, boolean trace);
}
