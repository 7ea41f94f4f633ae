/*
 * Collects, in document order, the value passed to endElement for each element named "host" in any
 * letter case. getHosts returns the list itself, not a copy.
 */
import java.util.ArrayList;

public class HostListParser extends StatusHandler
{
  private String elementName;
  private ArrayList hosts = new ArrayList();

  public void startElement(String name) {
    this.elementName = name;
  }

  public void endElement(String value) {
    if (this.elementName.equalsIgnoreCase("host"))
      this.hosts.add(value);
  }

  public void attribute(String name, String value)
  {
  }

  public ArrayList getHosts() {
    return this.hosts;
  }
}
