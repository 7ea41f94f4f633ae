package org.bluray.media;

/** Stand-in for the player's platform interface: the control that changes playlists. */
public interface PlayListChangeControl {
}
