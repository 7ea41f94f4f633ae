package javax.tv.service;

import javax.tv.locator.Locator;

/** Stand-in for the player's platform interface: a service the player can select, known by its locator. */
public interface Service {

    Locator getLocator();
}
