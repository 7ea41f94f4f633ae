package javax.tv.service;

import org.bluray.net.BDLocator;
import org.bluray.ti.Title;

/** Stand-in for the player's platform class: looks up the disc's services; a title locator gives that Title. */
public class SIManager {

    public static SIManager createInstance() {
        return new SIManager();
    }

    public Service getService(BDLocator locator) {
        return new Title(locator);
    }
}
