/**
 * Task that is started, stepped with a frame and a media time, and asked whether it is done.
 */
public interface Stepper
{
  public void start();

  public void step(int frame, int mediaTimeMillis);

  public boolean isDone();
}
