/*
 * Parses an update response through element and attribute callbacks, then downloads the files it
 * lists. An "update" element supplies the version and target title, and "statusCode" supplies the
 * id, type and text. Each "resourceFile", "bumfFile" or "busfFile" element adds a DownloadItem
 * that its attributes then fill in. startDownload fetches each item in list order into a folder
 * under the binding unit root, extracts zips and reports to a ResourceListener. It also records
 * the bumf and busf destinations, so copyBumf, copyBusf and requestUpdating must follow a
 * download.
 */
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.bluray.ti.DiscManager;
import org.bluray.vfs.PreparingFailedException;
import org.bluray.vfs.VFSManager;

public class UpdateResponseHandler extends StatusHandler
{
  protected final String uriKey = "uri";
  protected final String fileSizeKey = "fileSizeInBytes";
  protected final String localStorageKey = "localStorage";
  protected ArrayList resources = new ArrayList();
  protected DownloadItem currentResource;
  protected String organizationId;
  protected String discId;
  protected File bumfFile;
  protected File busfFile;
  protected int targetTitle = 1;
  protected FileDownloader downloader;
  protected int version;
  protected int unzipTimeoutMillis;
  protected String host;

  public UpdateResponseHandler(int unzipTimeoutMillis)
  {
    this.unzipTimeoutMillis = unzipTimeoutMillis;
    this.organizationId = Identifiers.getOrganizationId();
    // The organization and disc ids are read once here and fix every path that getDownloadPath
    // builds.
    this.discId = DiscManager.getDiscManager().getCurrentDisc().getId();
  }

  public void setHost(String host) {
    this.host = host;
  }

  public void endUpdate(String value)
  {
  }

  public void startElement(String localName)
  {
    this.currentElement = localName;
    // Each of these elements appends a fresh item, so items keep document order and a repeated
    // element yields a second item. Attributes that follow write into this newest item.
    if ((this.currentElement.equals("resourceFile")) || (this.currentElement.equals("bumfFile")) || (this.currentElement.equals("busfFile")))
    {
      this.currentResource = new DownloadItem();
      this.resources.add(this.currentResource);
    }
  }

  public void endElement(String value)
  {
    if (this.currentElement.equals("statusCode"))
      this.statusText = value;
  }

  public void attribute(String localName, String value)
  {
    if (this.currentElement.equals("update")) {
      readUpdateAttribute(localName, value);
    }
    else if (this.currentElement.equals("statusCode"))
      readStatusAttribute(localName, value);
    // This is a separate chain from the one above; each element name still reaches at most one
    // reader.
    if (this.currentElement.equals("resourceFile"))
      readResourceAttribute(localName, value);
    else if (this.currentElement.equals("bumfFile"))
      readBumfAttribute(localName, value);
    else if (this.currentElement.equals("busfFile")) {
      readBusfAttribute(localName, value);
    }
  }

  protected void readStatusAttribute(String localName, String value) {
    if (localName.equals("id")) {
      this.code = Identifiers.parseIntOrDefault(value, 0);
    }

    if (localName.equals("type")) {
      this.type = value;
    }
  }

  protected void readUpdateAttribute(String localName, String value)
  {
    if (localName.equals("version")) {
      this.version = Identifiers.parseIntOrDefault(value, 0);
    } else if (localName.equals("targetTitle")) {
      this.targetTitle = Identifiers.parseIntOrDefault(value, 1);
    }
  }

  protected void readResourceAttribute(String localName, String value) {
    readFileAttribute(localName, value);
  }

  protected void readFileAttribute(String localName, String value) {
    if (localName.equals("uri")) {
      this.currentResource.setUri(value);

      // A plain, case-sensitive suffix test, so "pack.zip" counts as a zip and "pack.ZIP" does
      // not.
      if (value.endsWith("zip")) {
        Log.log("Found zip file: " + value, Log.DEBUG);
        this.currentResource.setZip(true);
      }
    }
    else if (localName.equals("fileSizeInBytes")) {
      this.currentResource.setFileSize(value);
    }
    else if (localName.equals("localStorage"))
      this.currentResource.setLocalStorage(value);
  }

  protected void readBumfAttribute(String localName, String value)
  {
    // The first attribute of a bumfFile element marks its item before the shared file fields are
    // read.
    if (!this.currentResource.isBumf()) {
      this.currentResource.setBumf(true);
    }
    readFileAttribute(localName, value);
  }

  protected void readBusfAttribute(String localName, String value) {
    if (!this.currentResource.isBusf()) {
      this.currentResource.setBusf(true);
    }
    readFileAttribute(localName, value);
  }

  public int getId() {
    return this.code;
  }

  public String getStatusText() {
    return this.statusText;
  }

  public long getTotalDownloadSize() {
    long total = 0L;
    for (int i = 0; i < this.resources.size(); i++) {
      DownloadItem item = (DownloadItem)this.resources.get(i);
      // Zip items count twice their listed size: a 100-byte zip plus a 50-byte plain file total
      // 250.
      if (item.isZip())
        total += 2L * Identifiers.parseLongOrDefault(item.getFileSize(), 0L);
      else {
        total += Identifiers.parseLongOrDefault(item.getFileSize(), 0L);
      }
    }

    return total;
  }

  public void downloadResources(ResourceListener listener, boolean download)
  {
    // The flag is passed on as expand, which chooses whether the disc id is appended to the
    // download folder.
    startDownload(listener, download);
  }

  protected void startDownload(ResourceListener listener, boolean expand) {
    Log.log("UpdateResponseHandler downloadResources()", Log.DEBUG);
    this.downloader = new FileDownloader();
    this.downloader.setListener(listener);
    String path = getDownloadPath(expand);
    ZipExtractor extractor = new ZipExtractor(this.unzipTimeoutMillis, path);
    extractor.setListener(listener);
    try {
      int num = this.resources.size();
      for (int i = 0; i < num; i++) {
        DownloadItem current = (DownloadItem)this.resources.get(i);
        Log.log("Downloading " + current.getUri(), Log.INFO);
        // localStorage is resolved against the download folder. One that leads outside it, such as
        // "../x", ends the whole run with onError.
        File f = new File(path, current.getLocalStorage());
        Log.log("destination " + f.getAbsolutePath(), Log.INFO);
        if (!isWithin(new File(path), f)) {
          listener.onError(new Exception("Local storage path outside download folder: " + current.getLocalStorage()));
          return;
        }

        // Recorded before the download, so copyBumf, copyBusf and requestUpdating know the
        // destination.
        if (current.isBumf()) {
          this.bumfFile = f;
        }
        if (current.isBusf()) {
          this.busfFile = f;
        }
        // A false return from download ends the run with onCancel, and later items are not
        // fetched.
        if (!this.downloader.download(current.getUri(), f)) {
          listener.onCancel();
          return;
        }
        if (current.isZip()) {
          if (!extractor.extract(current)) {
            listener.onError(new Exception("File Unzip Timeout Reached."));
            return;
          }
        }
      }
      // An empty list reaches here at once. Any exception, including one from a canonical path
      // lookup, goes to onError instead.
      listener.onComplete();
    }
    catch (Exception e) {
      listener.onError(e);
    }
  }

  private static boolean isWithin(File base, File file) throws IOException {
    String basePath = base.getCanonicalPath();
    // The trailing separator keeps a sibling such as "/r/org2" from matching a base of "/r/org".
    if (!basePath.endsWith(File.separator)) {
      basePath = basePath + File.separator;
    }
    return file.getCanonicalPath().startsWith(basePath);
  }

  public void copyBumf(String fileName) throws IOException {
    // Needs bumfFile from an earlier startDownload; the copy lands under the disc-specific folder.
    FileCopier.copyFile(this.bumfFile, new File(getDownloadPath(true), fileName));
  }

  public void copyBusf(String fileName) throws IOException {
    FileCopier.copyFile(this.busfFile, new File(getDownloadPath(true), fileName));
  }

  public void cancelDownload() {
    // Needs the downloader that startDownload creates.
    this.downloader.stopDownload();
  }

  /**
   * With root R, organization O and disc D, this gives R/O/D when expand is true and R/O when it
   * is false, joined with the platform separator.
   */
  protected String getDownloadPath(boolean expand) {
    StringBuffer sb = new StringBuffer();
    sb.append(BdEnvironment.bindingUnitRoot());
    sb.append(File.separator);
    sb.append(this.organizationId);
    if (expand) {
      sb.append(File.separator);
      sb.append(this.discId);
    }
    return sb.toString();
  }

  public void requestUpdating() throws PreparingFailedException {
    try {
      // A failed check is only printed; the update request still goes ahead.
      verifyResources();
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.log("Request Updating", Log.INFO);
    Log.log("bumf path " + this.bumfFile.getAbsolutePath(), Log.DEBUG);
    Log.log("busf path " + this.busfFile.getAbsolutePath(), Log.DEBUG);

    // Both bumfFile and busfFile must have been set by a download that listed them.
    VFSManager.getInstance().requestUpdating(this.bumfFile.getAbsolutePath(), this.busfFile.getAbsolutePath(), true);
  }

  protected void verifyResources()
  {
    FileListParser parser = new FileListParser();
    // Reads the file list named in the downloaded bumf. Each listed file that is missing is
    // logged, with the binding unit root's length cut from the front of its path.
    ConfigFileParser.parseFile(this.bumfFile, parser);
    ArrayList files = parser.getFiles();
    for (int i = 0; i < files.size(); i++) {
      File currentFile = (File)files.get(i);
      if (!currentFile.exists()) {
        String path = currentFile.getAbsolutePath();
        File discRoot = new File(BdEnvironment.bindingUnitRoot());
        path = path.substring(discRoot.getAbsolutePath().length());
        Log.log(path + " does not exist!", 200);
      }
    }
  }
}
