package org.bluray.media;

/** Stand-in for the player's platform interface: the control of subtitles. */
public interface SubtitlingControl {
}
