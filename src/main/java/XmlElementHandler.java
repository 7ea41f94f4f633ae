public abstract interface XmlElementHandler
{
  public abstract void startElement(String paramString);

  public abstract void endElement(String paramString);

  public abstract void attribute(String paramString1, String paramString2);

  public abstract void text(String paramString);
}
