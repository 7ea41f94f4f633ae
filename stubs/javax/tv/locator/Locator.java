package javax.tv.locator;

/** Stand-in for the player's platform interface: names a place the player can reach; the disc's BDLocator is one. */
public interface Locator {
}
