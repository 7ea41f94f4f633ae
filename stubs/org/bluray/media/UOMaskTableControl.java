package org.bluray.media;

/** Stand-in for the player's platform interface: the control of the user operation mask table. */
public interface UOMaskTableControl {

    void removeUOMaskTableEventListener(UOMaskTableListener listener);
}
