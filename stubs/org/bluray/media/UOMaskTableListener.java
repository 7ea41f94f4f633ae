package org.bluray.media;

/** Stand-in for the player's platform interface: a listener for user operation mask changes. */
public interface UOMaskTableListener {
}
