import static org.junit.Assert.assertNotNull;

import java.awt.Color;
import java.awt.Robot;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import standin.Player;
import standin.UpdateServer;

/**
 * Starts UpdaterXlet as stubs/run.sh does: the stand-in player, with the sample settings, on a
 * fresh copy of the built disc and empty local storage, and the stand-in update server on a free
 * loopback port, reached through the proxy settings. The tests run in target/classes.
 */
class XletRun {

    static final File ROOT = new File("../test-run").getAbsoluteFile();
    static final File DISC = new File(ROOT, "disc");
    static final File BUDA = new File(ROOT, "BUDA");
    static final File ORG_BUDA = new File(BUDA, "1a2b3c4d");
    static final File DISC_BUDA = new File(ORG_BUDA, "0123456789abcdef0123456789abcdef");
    static final File SERVER = new File(System.getProperty("stubs"), "server");
    static final Color PLACEHOLDER = new Color(128, 128, 128);
    /** What the program prints. */
    static final StringBuffer output = new StringBuffer();

    static {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                output.append((char) b);
            }
        }, true));
    }

    final Properties settings = load(new File(System.getProperty("stubs"), "player.properties"));
    Player player;
    UpdateServer server;

    XletRun() throws IOException {
        delete(ROOT.toPath());
        ROOT.mkdirs();
        Path built = new File(System.getProperty("disc")).toPath();
        try (Stream<Path> files = Files.walk(built)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Files.copy(from, DISC.toPath().resolve(built.relativize(from)));
            }
        }
        settings.setProperty("bluray.vfs.root", DISC.getPath());
        settings.setProperty("bluray.bindingunit.root", BUDA.getPath());
        // With no server started, the proxy is a closed port.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        proxy(closed.getLocalPort());
        output.setLength(0);
        Log.setLevel(200);
        Log.setLogger(new ConsoleLogger());
    }

    /** Sets a player setting. */
    XletRun set(String key, String value) {
        settings.setProperty(key, value);
        return this;
    }

    /** Sets a key of a disc file under BDMV/JAR, such as 88888/disc.properties; null removes it. */
    XletRun disc(String file, String key, String value) throws IOException {
        File path = new File(DISC, "BDMV/JAR/" + file);
        Properties properties = load(path);
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
        try (OutputStream out = new FileOutputStream(path)) {
            properties.store(out, null);
        }
        return this;
    }

    XletRun serve(File folder, int version, int answerDelaySeconds, int bytesPerSecond) throws IOException {
        server = new UpdateServer(0, folder, version, answerDelaySeconds, bytesPerSecond);
        proxy(server.getPort());
        return this;
    }

    /** Sets the platform up without starting the Xlet. */
    void insertDisc() throws IOException {
        new Player(settings).insertDisc();
    }

    XletRun start() throws Exception {
        player = new Player(settings);
        player.start();
        return this;
    }

    /** The title the Xlet asks for. */
    int title() throws InterruptedException {
        Integer title = player.awaitTitle(30000);
        assertNotNull("the Xlet asked for no title", title);
        return title;
    }

    int play() throws Exception {
        return start().title();
    }

    int gpr(int number) {
        return player.gprs[number];
    }

    /** Destroys the Xlet, as the player does after a title change, and stops the server. */
    void stop() {
        if (player != null) {
            player.destroy();
            player = null;
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Waits up to ten seconds for the screen to show the colour at x, y. */
    static boolean shows(int x, int y, Color color) throws Exception {
        Robot robot = new Robot();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (robot.getPixelColor(x, y).equals(color)) {
                return true;
            }
        }
        return false;
    }

    static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    static void delete(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> files = Files.walk(path)) {
                for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(file);
                }
            }
        }
    }

    private static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }
}
