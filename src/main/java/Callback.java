/**
 * Method-less marker type; PlaybackManager keeps one instance between init and release.
 */
public interface Callback {
}
