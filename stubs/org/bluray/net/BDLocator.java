package org.bluray.net;

import javax.tv.locator.Locator;

/** Stand-in for the player's platform class: names a place on the disc, here a title and playlist. */
public class BDLocator implements Locator {

    private final int titleNumber;

    public BDLocator(String url, int titleNumber, int playListId) {
        this.titleNumber = titleNumber;
    }

    public int getTitleNumber() {
        return titleNumber;
    }
}
