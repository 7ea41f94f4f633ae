package javax.tv.xlet;

/** Stand-in for the player's platform interface: the context the player gives a running application. */
public interface XletContext {
}
