package org.bluray.media;

/** Stand-in for the player's platform interface: the control of the playback angle. */
public interface AngleControl {

    void removeAngleChangeListener(AngleChangeListener listener);
}
