public abstract interface Stepper
{
  public abstract void start();

  public abstract void step(int paramInt1, int paramInt2);

  public abstract boolean isDone();
}
