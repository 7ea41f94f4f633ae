public abstract interface StatusListener
{
  public abstract void onStatus(String paramString, int paramInt);

  public abstract void onError(Exception paramException, boolean paramBoolean);
}
