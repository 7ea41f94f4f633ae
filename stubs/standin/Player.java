package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

/**
 * Stand-in for the Blu-ray player, which is not rebuilt here. From a settings file it gives the
 * Xlet what a BD-J player gives it: the system properties, the registers, the disc's identity and
 * its binding unit folder. It starts the Xlet, prints each title the Xlet asks for and, as a player
 * ends a title-bound application on a title change, destroys the Xlet from its own thread.
 * The platform classes in stubs/ serve the Xlet from this player's state.
 */
public class Player {

    /** The system properties a BD-J player sets; a missing setting leaves the property unset. */
    private static final String[] PROPERTIES = { "bluray.vfs.root", "bluray.bindingunit.root",
        "bluray.localstorage.level", "bluray.profile.2", "aacs.bluray.online.capability" };

    private static Player current;

    private final Properties settings;
    public final int[] gprs = new int[4096];
    public final int[] psrs = new int[128];
    private int[] startGprs;
    private int[] startPsrs;
    /** Each VFS update request: the manifest and signature file names. */
    public final List<String[]> vfsRequests = new CopyOnWriteArrayList<String[]>();
    private final LinkedBlockingQueue<Integer> titles = new LinkedBlockingQueue<Integer>();
    private Xlet xlet;

    public Player(Properties settings) {
        this.settings = settings;
    }

    /** The player whose state the platform classes serve. */
    public static Player current() {
        return current;
    }

    public String setting(String key) {
        return settings.getProperty(key);
    }

    /** Sets the platform up for the disc, as a player does when the disc is put in. */
    public void insertDisc() throws IOException {
        current = this;
        for (String name : PROPERTIES) {
            if (setting(name) == null) {
                System.clearProperty(name);
            } else {
                System.setProperty(name, setting(name));
            }
        }
        for (String key : settings.stringPropertyNames()) {
            int[] registers = key.startsWith("gpr.") ? gprs : key.startsWith("psr.") ? psrs : null;
            if (registers != null) {
                registers[Integer.parseInt(key.substring(4))] = Integer.parseInt(setting(key).trim());
            }
        }
        startGprs = gprs.clone();
        startPsrs = psrs.clone();
        if (setting("bluray.bindingunit.root") != null) {
            new File(setting("bluray.bindingunit.root"), organizationId() + File.separator + setting("disc.id")).mkdirs();
        }
    }

    /** Sets the platform up for the disc, then loads the Xlet named in the settings and starts it. */
    public void start() throws Exception {
        insertDisc();
        xlet = (Xlet) Class.forName(settings.getProperty("xlet", "UpdaterXlet")).newInstance();
        xlet.initXlet(new XletContext() { });
        xlet.startXlet();
    }

    /** The organization id the disc's certificate names, in bytes 40 to 43 of id.bdmv. */
    private String organizationId() throws IOException {
        RandomAccessFile id = new RandomAccessFile(new File(setting("bluray.vfs.root"), "CERTIFICATE" + File.separator + "id.bdmv"), "r");
        try {
            id.seek(40);
            return String.format("%08x", id.readInt());
        } finally {
            id.close();
        }
    }

    /** Called through the title context when the Xlet asks the player to play a title. */
    public void playTitle(int title) {
        System.out.println("play title " + title);
        titles.add(title);
    }

    /** Waits for the Xlet's next title request; null when none comes in time. */
    public Integer awaitTitle(long millis) throws InterruptedException {
        return titles.poll(millis, TimeUnit.MILLISECONDS);
    }

    /** Ends the Xlet as a player does on a title change. */
    public void destroy() {
        xlet.destroyXlet(true);
    }

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        InputStream in = new FileInputStream(args[0]);
        try {
            settings.load(in);
        } finally {
            in.close();
        }
        Player player = new Player(settings);
        player.start();
        player.titles.take();
        player.destroy();
        printChanges("GPR", player.startGprs, player.gprs);
        printChanges("PSR", player.startPsrs, player.psrs);
        for (String[] request : player.vfsRequests) {
            System.out.println("VFS update requested: manifest " + request[0] + ", signature " + request[1]);
        }
        System.exit(0);
    }

    private static void printChanges(String name, int[] before, int[] after) {
        for (int i = 0; i < after.length; i++) {
            if (before[i] != after[i]) {
                System.out.println(name + " " + i + ": " + before[i] + " -> " + after[i]);
            }
        }
    }
}
