/*
 * Builds File objects under the binding unit root from BUDAFile name attributes. A
 * ProgressiveAsset element sets the asset flag and an Asset element clears it; names seen while
 * the flag is set, or whose path climbs above the root, are skipped. getFiles returns the live
 * list, not a copy.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class FileListParser extends StatusHandler {

  private String elementName;
  private String basePath = BdEnvironment.bindingUnitRoot();
  private ArrayList files = new ArrayList();
  private boolean inAsset;

  public void startElement(String localName) {
    elementName = localName;
    if (elementName.equalsIgnoreCase("ProgressiveAsset"))
      inAsset = true;
    else if (elementName.equalsIgnoreCase("Asset"))
      inAsset = false;
  }

  public void endElement(String localName) {
  }

  public void attribute(String name, String value) {
    if (elementName.equals("BUDAFile") && name.equals("name") && !inAsset
        && staysUnderBase(value))
      files.add(new File(basePath, value));

  }

  /**
   * Tracks directory depth over segments split on / or \, e.g. "a/../../b" drops to -1 at its
   * second .. and fails, while "./a/.." ends at 0 and passes.
   */
  private static boolean staysUnderBase(String name) {
    int depth = 0;
    StringTokenizer t = new StringTokenizer(name, "/\\");
    while (t.hasMoreTokens()) {
      String part = t.nextToken();
      if (part.equals("..")) {
        if (--depth < 0) return false;
      }
      else if (!part.equals("."))
        depth++;
    }
    return true;
  }

  public ArrayList getFiles() {
    return files;
  }

}
