package org.bluray.ti;

import javax.tv.service.Service;

import org.bluray.net.BDLocator;

/** Stand-in for the player's platform interface, as a class: a title of the disc. */
public class Title implements Service {

    private final BDLocator locator;

    public Title(BDLocator locator) {
        this.locator = locator;
    }

    public BDLocator getLocator() {
        return locator;
    }
}
