package org.bluray.net;

/** Stand-in for the player's platform class: names a place on the disc, here a title and playlist. */
public class BDLocator {

    private final int titleNumber;

    public BDLocator(String url, int titleNumber, int playListId) {
        this.titleNumber = titleNumber;
    }

    public int getTitleNumber() {
        return titleNumber;
    }
}
