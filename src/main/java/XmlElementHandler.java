/**
 * Callback contract receiving element starts and ends, attributes and text, each as plain strings.
 */
public interface XmlElementHandler
{
  public void startElement(String name);

  public void endElement(String value);

  public void attribute(String name, String value);

  public void text(String value);
}
