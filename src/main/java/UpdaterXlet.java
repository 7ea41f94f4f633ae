/*
 * Decides at start-up, from disc properties and general-purpose registers, whether to play the
 * disc normally, run a preroll check or run an update check, and follows the chosen path through
 * to a title jump. Each check builds an update checker with headers naming the disc, organization,
 * player and volume. Depending on its profile check and stored version, the flow clears BUDA,
 * downloads an update, or moves on to the download manager, the preroll or the menus.
 * ResourceListener callbacks drive the progress display and end in retryUpdate or startMenus.
 * Menu, preroll and download manager titles are reached through the shutdown title and a register,
 * while the bootloader and normal playback titles are jumped to directly.
 */
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.tv.service.SIManager;
import javax.tv.service.selection.ServiceContextFactory;

import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.bluray.ti.DiscManager;
import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;
import org.bluray.vfs.PreparingFailedException;
import org.bluray.vfs.VFSManager;

public class UpdaterXlet extends BaseXlet
  implements TimeoutListener, ResourceListener
{
  /**
   * These are defaults only; loadConfig replaces both from disc properties before they are used.
   */
  private int shutdownTitle = 49;
  private int shutdownGpr = 1999;
  private int normalDiscTitle;
  private int menuTitle;
  private int bootloaderTitle;
  private int downloadManagerTitle;
  private int updaterGprIndex;
  private int prerollTitle;
  private int prerollTimeoutMs;
  private String discIdOverride;
  private boolean prerollEnabled;
  private int clearPrerollGpr;
  private UpdateChecker updater;
  public boolean downloadStarted;
  public ProgressScreen downloadHandler;
  public ResourceAnimator prerollHandler;
  private BootConfig bootConfig;
  private DiscProperties discProperties;
  private static final RegisterAccess registerAccess = RegisterAccess.getInstance();

  /**
   * Runs in setUp before onStart, so bootConfig and logging are ready when the checks read the
   * timeout.
   */
  protected void initResources()
  {
    OnScreenLogger console = new OnScreenLogger();
    this.bootConfig = new BootConfig();
    Log.setLevel(this.bootConfig.getLogLevel());
    Log.setLogger(console);
  }

  private HttpHeaders buildQueryParams()
  {
    HttpHeaders query = new HttpHeaders();

    query.addHeader("Disc-Id", getDiscId());
    query.addHeader("Organization-Id", Identifiers.getOrganizationId());
    query.addHeader("Player-Id", BdEnvironment.deviceBindingId());
    query.addHeader("Volume-Id", BdEnvironment.volumeId());

    return query;
  }

  public String getDiscId()
  {
    // prerollEnabled is computed in onStart, so before then this always reads the disc id from
    // disc.properties.
    if (isPreroll()) {
      return getDiscIdOverride();
    }
    return readDiscId();
  }

  private String readDiscId()
  {
    try {
      String newDiscId = this.discProperties.getDiscId();
      // A missing id becomes an exception that sneakyThrow passes up undeclared. A failure while
      // the check headers are built therefore lands in the catch blocks of runUpdaterCheck and
      // runPrerollCheck, which open the menus.
      if (newDiscId == null) {
        throw new Exception("Failed to parse disc id from disc.properties");
      }
      return newDiscId;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private String getDiscIdOverride()
  {
    return this.discIdOverride;
  }

  protected void onStart()
  {
    System.out.println("Starting Updater");

    this.discProperties = new DiscProperties();
    // Configuration must load first: both the preroll decision and the register index read by
    // getGpr come from it.
    loadConfig();
    this.prerollEnabled = ((this.prerollTitle != -1) || (this.discIdOverride != null));

    // A register value of 0 means preroll or normal playback. Any other value forces preroll off
    // and runs the update check.
    if (getGpr() == 0) {
      if (isPreroll()) {
        System.out.println("PreRoll Enabled");
        runPrerollCheck();
      } else {
        startNormalPlayback();
      }
    } else {
      this.prerollEnabled = false;
      runUpdaterCheck();
    }
  }

  private void runUpdaterCheck() {
    try {
      this.updater = new UpdateChecker(true, this.bootConfig.getTimeout(), getPermissionName(), this, buildQueryParams(), "88897", "updater.version", "/BDMV/JAR/88897/update.properties");
      // A true profile with a version other than "0" clears BUDA, and a true profile with "0"
      // downloads. A false profile with a non-zero version goes to checkForUpdate, and a false
      // profile with "0" opens the menus. Any exception also ends at the menus.
      if (this.updater.checkProfile()) {
        if (isVersionNonZero()) {
          System.out.println("Non-zero version number. Clearing BUDA...");
          clearBuda();
        } else {
          startDownloadFlow();
        }
      }
      else if (isVersionNonZero())
        checkForUpdate();
      else
        startMenus();
    }
    catch (Exception e) {
      Log.setLevel(Log.INFO);
      Log.logException(e, false);
      startMenus();
    }
  }

  private void runPrerollCheck() {
    try {
      Log.log("GPR[CLEAR_PREROLLPKG_GPR] = " + RegisterAccess.getInstance().getGPR(this.clearPrerollGpr), Log.INFO);
      System.out.println("GPR[CLEAR_PREROLLPKG_GPR] = " + RegisterAccess.getInstance().getGPR(this.clearPrerollGpr));
      System.out.println("CLEAR_PREROLLPKG_GPR = " + this.clearPrerollGpr);
      // Any value other than 1 in the clear-preroll register reverts to the previous boot files
      // instead of checking.
      if (RegisterAccess.getInstance().getGPR(this.clearPrerollGpr) != 1) {
        Log.log("GPR CLEAR_PREROLLPKG_GPR is != 1, revert to bootloader package", Log.INFO);
        revertToPreviousBumf();
        return;
      }
      this.updater = new TemplateVersionTask(this.prerollTimeoutMs, this.bootConfig.getTimeout(), getPermissionName(), this, buildQueryParams(), "88897", "updater.version");
      // In preroll mode, startMenus and checkForUpdate lead to normal playback, or to the preroll
      // title after a successful connection test.
      if (this.updater.checkProfile())
        startDownloadFlow();
      else if (isVersionNonZero())
        checkForUpdate();
      else
        startMenus();
    }
    catch (Exception e) {
      Log.setLevel(Log.INFO);
      Log.logException(e, false);
      startMenus();
    }
  }

  public void startDownloadFlow() {
    // Order: start the display, download, copy the boot files, then stop the display. Without
    // enough space the menus open instead.
    if (this.updater.hasSufficientSpace()) {
      startDownloadTask(this.updater.getTotalDownloadSize());
      this.updater.downloadResources(this);
      copyUpdateFiles();
      stopDownloadTask();
    } else {
      Log.log("Not enough space in persitent storage for update.", 200);

      startMenus();
    }
  }

  public void copyUpdateFiles()
  {
    // Preroll runs skip this copy; an IOException is logged and the flow continues.
    if (!isPreroll())
      try {
        this.updater.copyBumf("common" + File.separator + "boot.xml");
        this.updater.copyBusf("common" + File.separator + "boot.bin");
      }
      catch (IOException e) {
        Log.logException(e, false);
      }
  }

  private void startDownloadTask(long downloadSize) {
    try {
      // Preroll shows the animation named in the disc properties; otherwise a progress screen
      // sized to the total download appears. A RuntimeException here is logged, and the download
      // proceeds without a display.
      if (isPreroll()) {
        this.prerollHandler = new ResourceAnimator(this.clock, this.discProperties.getAnimationDirectory(), this.discProperties.getAnimationName());
        this.prerollHandler.start();
      } else {
        this.downloadHandler = new ProgressScreen(this.clock, this);
        this.downloadHandler.setTotal(downloadSize);
        this.downloadHandler.start();
      }
    } catch (RuntimeException e) {
      Log.logException(e, false);
    }
  }

  private void stopDownloadTask() {
    if (isPreroll()) {
      // Either handler may be null if its creation failed or no download began.
      if (this.prerollHandler != null)
        this.prerollHandler.stop();
    }
    else if (this.downloadHandler != null)
      this.downloadHandler.stop();
  }

  private boolean isVersionNonZero()
  {
    System.out.println("bootloader.getCurrentVersion() = " + this.updater.readUpdateVersion());
    // This is a string comparison, so "00" or an empty string counts as non-zero.
    return !this.updater.readUpdateVersion().equals("0");
  }

  private void loadConfig()
  {
    this.normalDiscTitle = this.discProperties.getNormalDiscTitle();
    this.shutdownGpr = this.discProperties.getJavaVMShutdownGpr();
    this.shutdownTitle = this.discProperties.getJavaVMShutdownTitle();
    this.menuTitle = this.discProperties.getMainMenuTitle();
    this.bootloaderTitle = this.discProperties.getBootloaderTitle();
    this.downloadManagerTitle = this.discProperties.getDownloadManagerTitle();
    this.updaterGprIndex = this.discProperties.getRedirectorGpr();
    this.prerollTitle = this.discProperties.getPrerollTitle();
    this.discIdOverride = this.discProperties.getPrerollDiscId();
    // Multiplied by 1000, so 30 becomes 30000.
    this.prerollTimeoutMs = (this.discProperties.getPrerollTimeout() * 1000);
    this.clearPrerollGpr = this.discProperties.getClearPrerollGpr();
  }

  public boolean isPreroll() {
    return this.prerollEnabled;
  }

  private boolean checkConnection()
  {
    // Returns the ConnectionTester's result for the fixed check address.
    return new ConnectionTester(new XletCallbacks(this), "http://cdn.disc.studio.example/u/CheckConnection/ccp1.txt", 15000L).testConnection();
  }

  private void setGpr(int value) {
    registerAccess.setGPR(this.updaterGprIndex, value);
  }

  private int getGpr()
  {
    return registerAccess.getGPR(this.updaterGprIndex);
  }

  private void clearBuda() {
    // In normal mode, register value 1 makes the next start take the update-check branch of
    // onStart.
    if (!isPreroll()) {
      setGpr(1);
    }
    try
    {
      // If preparing fails, the menus open instead of the bootloader.
      VFSManager.getInstance().requestUpdating(null, null, true);
      jumpToBootloader();
    } catch (PreparingFailedException e) {
      e.printStackTrace();
      startMenus();
    }
  }

  public void startMenus()
  {
    // Preroll runs fall back to normal playback rather than the menu title.
    if (isPreroll()) {
      startNormalPlayback();
    } else {
      startMenusTitle();
    }
  }

  public void checkForUpdate()
  {
    // Preroll runs need a working connection to start the preroll title; normal runs go to the
    // download manager.
    if(isPreroll()){
      if (checkConnection())
      {
        startPreRoll();
      }
      else
        startNormalPlayback();
    }
    else {
      startDownloadManager();
    }
  }

  public void jumpToBootloader() {
    Log.log("Jumping to Bootloader", Log.INFO);
    jumpToTitle(this.bootloaderTitle);
  }

  public void startMenusTitle() {
    Log.log("Starting Menus", Log.INFO);
    playTitleAfterGpr(this.menuTitle);
  }

  public void startPreRoll() {
    Log.log("Starting Pre Roll", Log.INFO);
    playTitleAfterGpr(this.prerollTitle);
  }

  public void startNormalPlayback() {
    Log.log("Starting normal disc playback", Log.INFO);
    jumpToTitle(this.normalDiscTitle);
  }

  public void startDownloadManager() {
    Log.log("Starting Download Manager playback", Log.INFO);
    playTitleAfterGpr(this.downloadManagerTitle);
  }

  private void playTitleAfterGpr(int title) {
    // Stops the display and frees the offscreen buffer before leaving, then stores the wanted
    // title in the shutdown register and jumps to the shutdown title.
    stopDownloadTask();
    disposeGraphics();
    registerAccess.setGPR(this.shutdownGpr, title);

    jumpToTitle(this.shutdownTitle);
  }

  public void onTimeout() {
    Log.log("Connection Timed Out", Log.INFO);
    startMenus();
  }

  public void onProgress(long progress) {
    // Any positive amount marks the download as started; only the non-preroll progress screen
    // displays it.
    if (progress > 0L) {
      this.downloadStarted = true;
    }
    if (this.downloadHandler != null)
      this.downloadHandler.addProgress(progress);
  }

  public void onComplete()
  {
    Log.log("download complete", Log.INFO);
    // After a finished download, the update is requested and the flow continues as in
    // checkForUpdate.
    retryUpdate();
  }

  public void onError(Exception e) {
    Log.setLevel(Log.INFO);
    Log.log("Error on Download", Log.INFO);
    Log.logException(e, false);
    startMenus();
  }

  public void onCancel() {
    Log.log("Download cancelled", Log.INFO);
    startMenus();
  }

  public void keyPressed(KeyEvent event) {
    int keyCode = event.getKeyCode();
    // Enter acts only while the progress screen's cancel button has focus: it cancels the
    // download, stops the screen and opens the menus.
    if (keyCode == KeyEvent.VK_ENTER) {
      System.out.println("Enter Key Pressed");
      if ((this.downloadHandler != null) && (this.downloadHandler.cancelButton.isFocused())) {
        this.updater.cancelDownload();
        this.downloadHandler.stop();
        startMenus();
      }
    }
  }

  private void jumpToTitle(int title)
  {
    try
    {
      Log.log("jumping to title " + title, Log.INFO);
      // Builds a locator for the title number and starts it in this Xlet's title context. Any
      // failure is only logged, leaving the caller on the current title.
      Title targetTitle = (Title)SIManager.createInstance().getService(new BDLocator(null, title, -1));
      TitleContext context = (TitleContext)ServiceContextFactory.getInstance().getServiceContext(this.xletContext);
      context.start(targetTitle, true);
    } catch (Exception e) {
      Log.setLevel(Log.INFO);
      Log.logException(e, false);
    }
  }

  private String getPermissionName() {
    StringBuffer sb = new StringBuffer();
    sb.append("bluray.UpdaterXlet");
    sb.append(".perm");
    return sb.toString();
  }

  public void retryUpdate() {
    try{
      // A PreparingFailedException skips checkForUpdate and opens the menus.
      this.updater.requestUpdating();
      checkForUpdate();
    } catch (PreparingFailedException e) {
      Log.setLevel(Log.INFO);
      Log.logException(e, false);
      startMenus();
    }
  }

  private void revertToPreviousBumf()
  {
    try {
      // Set to 1 first so the next preroll start runs the check instead of reverting again.
      RegisterAccess.getInstance().setGPR(this.clearPrerollGpr, 1);
      Log.log("After set, GPR[" + this.clearPrerollGpr + "] = " + RegisterAccess.getInstance().getGPR(this.clearPrerollGpr), Log.INFO);
      System.out.println("After set, GPR[" + this.clearPrerollGpr + "] = " + RegisterAccess.getInstance().getGPR(this.clearPrerollGpr));

      String currentDiscId = DiscManager.getDiscManager().getCurrentDisc().getId();
      String organizationId = Identifiers.getOrganizationId();

      StringBuffer sb = new StringBuffer();
      // The folder is the binding unit root, then the organization id, then the disc id; the root
      // is read from the system property directly.
      sb.append(System.getProperty("bluray.bindingunit.root"));
      sb.append(File.separator);
      sb.append(organizationId);
      sb.append(File.separator);
      sb.append(currentDiscId);

      File bindingUnitRoot = new File(sb.toString());

      File common = new File(bindingUnitRoot, "common");
      File temp = new File(bindingUnitRoot, "temp");
      if (!temp.exists()) {
        temp.getAbsoluteFile().mkdirs();
      }
      File commonBumf = new File(common, "boot.xml");
      File tempBumf = new File(temp, "boot.xml");

      File commonBusf = new File(common, "boot.bin");
      File tempBusf = new File(temp, "boot.bin");

      // The current common boot files are copied to temp, which is created if absent, and those
      // copies are handed to requestUpdating. A missing copy is only logged.
      FileCopier.copyFile(commonBumf, tempBumf);
      FileCopier.copyFile(commonBusf, tempBusf);

      if (!tempBumf.exists()) {
        Log.log("boot.xml file does not exist in " + temp.getAbsolutePath(), Log.DEBUG);
      }

      if (!tempBusf.exists()) {
        Log.log("boot.bin file does not exist in " + temp.getAbsolutePath(), Log.DEBUG);
      }

      Log.log("Request Updating to Previous BUMF", Log.DEBUG);
      Log.log("bumf path " + tempBumf.getAbsolutePath(), Log.DEBUG);
      Log.log("busf path " + tempBusf.getAbsolutePath(), Log.DEBUG);

      VFSManager.getInstance().requestUpdating(tempBumf.getAbsolutePath(), tempBusf.getAbsolutePath(), true);
      // Then starts the title given by PSR 4. Any exception along the way falls back to normal
      // playback.
      PlaybackManager.startTitle(RegisterAccess.getInstance().getPSR(4));
    } catch (Exception e) {
      Log.logException(e, false);
      startNormalPlayback();
    }
  }

  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Erasure makes the cast unchecked, so the throwable leaves unchanged and the method never
    // returns normally.
    throw (T) thrown;
  }
}
