package javax.tv.media;

/** Stand-in for the player's platform interface: a listener for media selections. */
public interface MediaSelectListener {
}
