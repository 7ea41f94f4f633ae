package org.dvb.media;

/** Stand-in for the player's platform interface: the control that reports subtitle events. */
public interface SubtitlingEventControl {

    void removeSubtitleListener(SubtitleListener listener);
}
