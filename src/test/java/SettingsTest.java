/*
 * Writes disc properties and player settings through XletRun, inserts the disc, and reads them
 * back through DiscProperties, BootConfig and BdEnvironment. The tests check trimming, defaults,
 * log levels, timeouts, local storage levels and which exact spellings count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

/** The rules by which the disc's settings and the player's properties are read. */
public class SettingsTest {

    private static final String DISC = "88888/disc.properties";
    private static final String BOOT = "88888/boot.properties";

    private XletRun run;

    @Before
    public void setUp() throws Exception {
        run = new XletRun();
    }

    @Test
    public void discPropertiesTrimValuesAndFallBackToDefaults() throws Exception {
        // " 7 " is trimmed to 7, a missing main menu title gives 1, the non-number three falls
        // back to 2, and a missing animation name gives loading.xml.
        run.disc(DISC, "normaldisc.title", " 7 ").disc(DISC, "mainmenu.title", null).disc(DISC, "bootloader.title", "three")
            .disc(DISC, "preroll.discid", " abc ").disc(DISC, "animation.name", null).insertDisc();
        DiscProperties properties = new DiscProperties();
        assertEquals(7, properties.getNormalDiscTitle());
        assertEquals(1, properties.getMainMenuTitle());
        assertEquals(2, properties.getBootloaderTitle());
        assertEquals(-1, properties.getPrerollTitle());
        assertEquals("abc", properties.getPrerollDiscId());
        assertEquals("loading.xml", properties.getAnimationName());
    }

    @Test
    public void bootConfigLevelsAndTimeouts() throws Exception {
        // A missing level gives 100 and an unreadable timeout gives 15000 ms; the file is then
        // rewritten without reinserting the disc, and each new BootConfig reads the current
        // values.
        run.disc(BOOT, "logging", null).disc(BOOT, "timeout", "soon").insertDisc();
        assertEquals(100, new BootConfig().getLogLevel());
        assertEquals(15000, new BootConfig().getTimeout());
        run.disc(BOOT, "logging", "WARN").disc(BOOT, "timeout", "30");
        assertEquals(300, new BootConfig().getLogLevel());
        // The timeout is given in seconds, so 30 becomes 30000 ms; WARN maps to 300 and true to
        // 400.
        assertEquals(30000, new BootConfig().getTimeout());
        run.disc(BOOT, "logging", "true");
        assertEquals(400, new BootConfig().getLogLevel());
    }

    @Test
    public void onlyAnExactYesCounts() throws Exception {
        // Only YES in capitals counts; otherwise the device binding id is all zeros instead of the
        // configured value.
        run.set("bluray.profile.2", "yes").set("aacs.bluray.online.capability", "Yes").insertDisc();
        assertFalse(BdEnvironment.isProfile2());
        assertEquals("00000000-0000-0000-0000-000000000000", BdEnvironment.deviceBindingId());
        run.set("bluray.profile.2", "YES").set("aacs.bluray.online.capability", "YES").insertDisc();
        assertTrue(BdEnvironment.isProfile2());
        assertEquals("00112233-4455-6677-8899-AABBCCDDEEFF", BdEnvironment.deviceBindingId());
    }

    @Test
    public void localStorageLevels() throws Exception {
        // With the level key removed, or set to -1, there is no local storage; 0 counts as storage
        // at level zero.
        run.settings.remove("bluray.localstorage.level");
        run.insertDisc();
        assertFalse(BdEnvironment.hasLocalStorage());
        run.set("bluray.localstorage.level", "-1").insertDisc();
        assertFalse(BdEnvironment.hasLocalStorage());
        run.set("bluray.localstorage.level", "0").insertDisc();
        assertTrue(BdEnvironment.hasLocalStorage() && BdEnvironment.isLocalStorageLevelZero());
    }

    @Test
    public void freeSpaceMustBeStrictlyGreaterThanTheDownload() throws Exception {
        run.insertDisc();
        // Free space can change between reads, so the pair of checks is retried up to 20 times
        // until the value read before and after agrees; then a download of exactly the free space
        // is refused and one byte less is accepted.
        for (int i = 0; i < 20; i++) {
            long free = BdEnvironment.freeSpace();
            boolean fitsExactly = BdEnvironment.hasFreeSpace(free);
            boolean fitsOneLess = BdEnvironment.hasFreeSpace(free - 1);
            if (free == BdEnvironment.freeSpace()) {
                assertFalse(fitsExactly);
                assertTrue(fitsOneLess);
                return;
            }
        }
        fail("the free space kept changing");
    }
}
