package javax.tv.media;

/** Stand-in for the player's platform interface: the control that selects media. */
public interface MediaSelectControl {

    void removeMediaSelectListener(MediaSelectListener listener);
}
