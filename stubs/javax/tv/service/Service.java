package javax.tv.service;

import org.bluray.net.BDLocator;

/** Stand-in for the player's platform interface: a service the player can select, known by its locator. */
public interface Service {

    BDLocator getLocator();
}
