package org.bluray.media;

import org.dvb.media.SubtitlingEventControl;

/** Stand-in for the player's platform interface: the control of subtitles. */
public interface SubtitlingControl extends SubtitlingEventControl {
}
