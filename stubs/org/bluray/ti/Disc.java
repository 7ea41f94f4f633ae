package org.bluray.ti;

/** Stand-in for the player's platform interface: the disc in the player. */
public interface Disc {

    String getId();
}
