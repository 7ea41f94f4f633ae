package org.bluray.storage;

/** Stand-in for the player's platform interface: the space of one of the player's data areas. */
public interface DataAreaInfo {

    long getFreeSpace();
}
