package javax.tv.service;

import javax.tv.locator.Locator;

import org.bluray.net.BDLocator;
import org.bluray.ti.Title;

/** Stand-in for the player's platform class: looks up the disc's services; a title locator gives that Title. */
public class SIManager {

    public static SIManager createInstance() {
        return new SIManager();
    }

    public Service getService(Locator locator) {
        return new Title((BDLocator) locator);
    }
}
