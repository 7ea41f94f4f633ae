package org.bluray.media;

/** Stand-in for the player's platform interface: the control of playback events. */
public interface PlaybackControl {

    void removePlaybackControlListener(PlaybackListener listener);
}
