package org.dvb.media;

/** Stand-in for the player's platform interface: a listener for subtitle events. */
public interface SubtitleListener {
}
