/*
 * Runs each job of UpdaterXlet end to end through XletRun, which provides a fresh disc copy, empty
 * local storage, a Player and, when serve is called, an UpdateServer offering a folder at a chosen
 * version, answer delay and byte rate. Each test sets player settings and disc properties, starts
 * the Xlet, then checks several results: the title it asked for, player registers, the requests
 * the server recorded, the update paths handed to the player, files left in local storage, and
 * screen pixels sampled with Robot. Without serve, the proxy points at a closed port, so no server
 * is reachable.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.rmi.NotBoundException;
import java.util.HashSet;
import java.util.Set;

import javax.tv.xlet.XletContext;

import org.dvb.io.ixc.IxcRegistry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.Player;

/** One test for each job of the Xlet, started as the stand-in player starts it. */
public class JobsTest {

    private static final File UPDATE = new File(XletRun.SERVER, "update");
    private static final File PREROLL = new File(XletRun.SERVER, "preroll");

    /**
     * Replaced before every test; the XletRun constructor deletes and recreates the run folder, so
     * no test sees another's downloads.
     */
    private XletRun run;

    @Before
    public void setUp() throws Exception {
        run = new XletRun();
    }

    /**
     * Runs even after a failed assertion, destroying the Xlet and stopping any server so windows,
     * threads and ports do not carry over.
     */
    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void startOpensTheScreenAndPlaysTheDisc() throws Exception {
        // With register 2000 at 0 and no reachable server, the Xlet asks for title 1 and leaves a
        // frame showing.
        assertEquals(1, run.set("gpr.2000", "0").play());
        assertTrue(showingWindow());
    }

    @Test
    public void updateCheckPostsTheIdentityAndVersions() throws Exception {
        run.serve(UPDATE, 0, 0, 0).play();
        // Each recorded request holds the request line, the headers each ended by a newline, and
        // the body; the first is the update check.
        String[] request = run.server.requests.get(0);
        assertEquals("POST /BDLiveServices/service.asmx/BootLoader", request[0]);
        for (String header : new String[] { "Disc-id: 0123456789abcdef0123456789abcdef", "Organization-id: 1a2b3c4d",
                "Player-id: 00112233-4455-6677-8899-AABBCCDDEEFF", "Volume-id: FFEEDDCC-BBAA-9988-7766-554433221100",
                "Bootloader-version: 1.0", "Bdliveframework-version: 1.2", "Core-version: 1.3" }) {
            assertTrue(header, request[1].contains(header + "\n"));
        }
        // The posted version is not the served one: prerollUpdateIsDownloadedAndPlayed serves
        // version 3 and still finds version="0" in the body.
        assertEquals("xmlstring=<?xml version=\"1.0\" encoding=\"utf-8\"?><update version=\"0\" language=\"eng\"></update>", request[2]);
    }

    @Test
    public void updateIsDownloadedUnpackedAndInstalled() throws Exception {
        // start does not wait for a title, so the progress screen can be sampled while the
        // download runs at 300 bytes per second.
        run.serve(UPDATE, 1, 0, 300).start();
        assertTrue("progress screen", XletRun.shows(1000, 540, XletRun.PLACEHOLDER));
        assertEquals(49, run.title());
        assertEquals(50, run.gpr(1999));
        // Read before stop, because stop sets run.player to null; stop also destroys the Xlet
        // before the files are checked.
        String[] vfsUpdate = run.player.vfsRequests.get(0);
        run.stop();
        File disc = XletRun.DISC_BUDA;
        // Canonical paths make the comparison independent of relative segments in the paths the
        // Xlet passed.
        assertEquals(new File(disc, "boot.xml").getCanonicalPath(), new File(vfsUpdate[0]).getCanonicalPath());
        assertEquals(new File(disc, "boot.bin").getCanonicalPath(), new File(vfsUpdate[1]).getCanonicalPath());
        // The zip was unpacked into the disc folder and then removed.
        assertTrue(new File(disc, "extra/readme.txt").isFile());
        assertFalse(new File(disc, "resources.zip").exists());
        // The manifest and signature are stored under common as exact copies of the served files,
        // while the update request names the top-level boot.xml and boot.bin.
        assertSameContent(new File(UPDATE, "boot.xml"), new File(disc, "common/boot.xml"));
        assertSameContent(new File(UPDATE, "boot.bin"), new File(disc, "common/boot.bin"));
    }

    @Test
    public void installedUpdateIsClearedFromStorage() throws Exception {
        // An installed update of version 1, register 2000 at 2, and a server offering version 2.
        run.set("gpr.2000", "2").disc("88897/update.properties", "updateVersion", "1").serve(UPDATE, 2, 0, 0);
        assertEquals(3, run.play());
        assertEquals(1, run.gpr(2000));
        // new String[2] holds two nulls, so the update request carries no manifest or signature;
        // together with register 2000 dropping to 1, this is the cleared state.
        assertArrayEquals(new String[2], run.player.vfsRequests.get(0));
    }

    @Test
    public void refusedUpdateFallsBackToTheMenus() throws Exception {
        // Offering version 0 leads to no download: the Xlet asks for title 49 and register 1999
        // reads 2.
        assertEquals(49, run.serve(UPDATE, 0, 0, 0).play());
        assertEquals(2, run.gpr(1999));
    }

    @Test
    public void unreachableServerWithAnInstalledUpdateOpensTheDownloadManager() throws Exception {
        // The check cannot reach a server, but the installed version 1 still sets register 1999 to
        // 50, the same value as after a completed download.
        assertEquals(49, run.disc("88897/update.properties", "updateVersion", "1").play());
        assertEquals(50, run.gpr(1999));
    }

    @Test
    public void playerWithoutProfile2DoesNotCheck() throws Exception {
        // Only an exact YES enables profile 2 (see SettingsTest); with NO, nothing is sent even
        // though the server would offer version 1.
        assertEquals(49, run.set("bluray.profile.2", "NO").serve(UPDATE, 1, 0, 0).play());
        assertEquals(2, run.gpr(1999));
        assertTrue(run.server.requests.isEmpty());
    }

    @Test
    public void updateLargerThanTheFreeSpaceIsNotDownloaded() throws Exception {
        // 1L << 42 bytes is 4 TiB, so the update listed from this folder exceeds the free space of
        // local storage.
        File folder = new File(XletRun.ROOT, "large");
        folder.mkdirs();
        try (RandomAccessFile large = new RandomAccessFile(new File(folder, "large.bin"), "rw")) {
            large.setLength(1L << 42);
        }
        assertEquals(49, run.serve(folder, 1, 0, 0).play());
        assertEquals(2, run.gpr(1999));
        // Only the check request reached the server; no file was fetched.
        assertEquals(1, run.server.requests.size());
    }

    @Test
    public void slowServerTimesOutToTheMenus() throws Exception {
        // The timeout setting is read in seconds, so 1 gives 1000 ms against an answer delayed 4
        // seconds; the printed log records the timeout.
        assertEquals(49, run.disc("88888/boot.properties", "timeout", "1").serve(UPDATE, 1, 4, 0).play());
        assertEquals(2, run.gpr(1999));
        assertTrue(XletRun.output.toString().contains("Connection Timed Out"));
    }

    @Test
    public void lateAnswerAfterATimeoutLeavesTheInstalledUpdate() throws Exception {
        run.set("gpr.2000", "2").disc("88897/update.properties", "updateVersion", "1").disc("88888/boot.properties", "timeout", "1");
        // The answer comes 3 seconds after the request, past the 1 second timeout, and the Xlet
        // has already asked for title 49.
        assertEquals(49, run.serve(UPDATE, 1, 3, 0).play());
        // Kept because stop nulls run.player; after stop, the late answer must have produced no
        // update request and left register 2000 at 2.
        Player player = run.player;
        run.stop();
        assertTrue(player.vfsRequests.isEmpty());
        assertEquals(2, player.gprs[2000]);
    }

    @Test
    public void enterOnCancelStopsTheDownload() throws Exception {
        // At 100 bytes per second the download is still running when the cancel button's pixel is
        // sampled.
        run.serve(UPDATE, 1, 0, 100).start();
        assertTrue("cancel button", XletRun.shows(959, 684, XletRun.PLACEHOLDER));
        Robot robot = new Robot();
        // Robot sends a real Enter press, which reaches the Xlet through its window.
        robot.keyPress(KeyEvent.VK_ENTER);
        robot.keyRelease(KeyEvent.VK_ENTER);
        // Cancelling ends like a refused update, with title 49 and register 1999 at 2, and the zip
        // is never unpacked.
        assertEquals(49, run.title());
        assertEquals(2, run.gpr(1999));
        run.stop();
        assertFalse(new File(XletRun.DISC_BUDA, "extra/readme.txt").exists());
    }

    @Test
    public void prerollRevertsToTheInstalledManifest() throws Exception {
        File common = new File(XletRun.DISC_BUDA, "common");
        common.mkdirs();
        Files.write(new File(common, "boot.xml").toPath(), "<manifest/>".getBytes());
        Files.write(new File(common, "boot.bin").toPath(), "signature".getBytes());
        // Preroll title 5 is configured, registers 2000 and 1901 are 0, psr.4 is 7, and no server
        // is served.
        run.disc("88888/disc.properties", "preroll.title", "5").set("gpr.2000", "0").set("gpr.1901", "0").set("psr.4", "7");
        // The Xlet asks for title 7, the same 7 as psr.4, and sets register 1901 to 1.
        assertEquals(7, run.play());
        assertEquals(1, run.gpr(1901));
        // The installed manifest is copied into temp, and the update request names that copy and
        // its signature by absolute path.
        File temp = new File(XletRun.DISC_BUDA, "temp");
        assertSameContent(new File(common, "boot.xml"), new File(temp, "boot.xml"));
        assertArrayEquals(new String[] { new File(temp, "boot.xml").getAbsolutePath(), new File(temp, "boot.bin").getAbsolutePath() },
            run.player.vfsRequests.get(0));
    }

    @Test
    public void prerollUpdateIsDownloadedAndPlayed() throws Exception {
        // Unlike the previous test, register 1901 is 1 and a server offers the preroll folder at
        // version 3.
        run.disc("88888/disc.properties", "preroll.title", "5").set("gpr.2000", "0").set("gpr.1901", "1").serve(PREROLL, 3, 0, 0);
        assertEquals(49, run.play());
        // Register 1999 receives 5, the preroll.title value, while the title asked for is 49.
        assertEquals(5, run.gpr(1999));
        assertTrue(run.server.requests.get(0)[2].contains("<update version=\"0\""));
        // The served version is recorded in feed.prp, and the template and update files sit in the
        // organization folder rather than under the disc id.
        assertEquals("3", XletRun.load(new File(XletRun.ORG_BUDA, "feed.prp")).getProperty("bootloaderVersion"));
        assertTrue(new File(XletRun.ORG_BUDA, "preroll/template.txt").isFile());
        assertArrayEquals(new String[] { new File(XletRun.ORG_BUDA, "boot.xml").getAbsolutePath(), new File(XletRun.ORG_BUDA, "boot.bin").getAbsolutePath() },
            run.player.vfsRequests.get(0));
        // The final request is a GET of the connection-check file.
        assertEquals("GET /u/CheckConnection/ccp1.txt", run.server.requests.get(run.server.requests.size() - 1)[0]);
    }

    @Test
    public void prerollTemplateAlreadyInstalledIsNotUnpacked() throws Exception {
        new File(XletRun.ORG_BUDA, "preroll").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(XletRun.ORG_BUDA, "preroll/update.prp"))) {
            out.write("templateVersion=2\n".getBytes());
        }
        run.disc("88888/disc.properties", "preroll.title", "5").set("gpr.2000", "0").set("gpr.1901", "1").serve(PREROLL, 3, 0, 0);
        assertEquals(49, run.play());
        // With templateVersion 2 already recorded, template.txt is not unpacked and preroll.zip
        // stays in place, unlike the previous test.
        assertFalse(new File(XletRun.ORG_BUDA, "preroll/template.txt").exists());
        assertTrue(new File(XletRun.ORG_BUDA, "preroll.zip").isFile());
    }

    @Test
    public void loadingAnimationIsDrawnAndMoves() throws Exception {
        // At 150 bytes per second the loading screen stays up; a rectangle colour and the image
        // colour are sampled at fixed points.
        run.disc("88888/disc.properties", "preroll.title", "5").set("gpr.2000", "0").set("gpr.1901", "1").serve(PREROLL, 3, 0, 150).start();
        assertTrue("rectangleGlyph", XletRun.shows(710, 490, new Color(32, 64, 160)));
        assertTrue("imageGlyph", XletRun.shows(748, 530, XletRun.PLACEHOLDER));
        Robot robot = new Robot();
        Set<Integer> frames = new HashSet<Integer>();
        // For two seconds, every 20 ms, four points 80 pixels apart (x 868, 948, 1028, 1108) are
        // checked for the image colour; seeing it at two or more of them means the image moved.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (int x = 868; x <= 1108; x += 80) {
                if (robot.getPixelColor(x, 530).equals(XletRun.PLACEHOLDER)) {
                    frames.add(x);
                }
            }
        }
        assertTrue("frames seen: " + frames, frames.size() >= 2);
        assertEquals(49, run.title());
    }

    @Test
    public void debugLogIsDrawnOnTheScreen() throws Exception {
        // With DEBUG logging, the test passes on the first pixel in the 600 by 100 area at 50, 25
        // whose green part exceeds 200.
        run.disc("88888/boot.properties", "logging", "DEBUG").set("gpr.2000", "0").play();
        BufferedImage lines = new Robot().createScreenCapture(new Rectangle(50, 25, 600, 100));
        for (int x = 0; x < lines.getWidth(); x++) {
            for (int y = 0; y < lines.getHeight(); y++) {
                if (new Color(lines.getRGB(x, y)).getGreen() > 200) {
                    return;
                }
            }
        }
        fail("no text on the screen");
    }

    @Test
    public void destroyEndsTheThreadAndReleasesTheScreen() throws Exception {
        run.set("gpr.2000", "0").play();
        run.stop();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread instanceof WorkerThread);
        }
        assertFalse(showingWindow());
        // The offscreen buffer must be released, and unbinding TitleChangeHandler must throw
        // NotBoundException; a successful unbind means the Xlet left it bound.
        assertEquals(null, OffscreenBuffer.buffer);
        try {
            IxcRegistry.unbind(null, "TitleChangeHandler");
            fail("the Xlet's handler is still bound");
        } catch (NotBoundException expected) {
        }
    }

    @Test
    public void startAfterPauseKeepsTheOneWorkerThread() throws Exception {
        // insertDisc prepares the platform without starting the Xlet, so the life-cycle calls are
        // made directly here, with a pause between two starts.
        run.set("gpr.2000", "0").insertDisc();
        UpdaterXlet xlet = new UpdaterXlet();
        xlet.initXlet(new XletContext() { });
        xlet.startXlet();
        xlet.pauseXlet();
        xlet.startXlet();
        // After start, pause and a second start, the run still asks for title 1, and destroy
        // leaves no WorkerThread.
        assertEquals(Integer.valueOf(1), Player.current().awaitTitle(30000));
        xlet.destroyXlet(true);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread instanceof WorkerThread);
        }
    }

    /**
     * True when any AWT Frame is showing; this is how the Xlet's screen is detected.
     */
    private static boolean showingWindow() {
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static void assertSameContent(File expected, File actual) throws Exception {
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
    }
}
