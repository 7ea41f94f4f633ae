package org.bluray.media;

/** Stand-in for the player's platform interface: a listener for playback events. */
public interface PlaybackListener {
}
