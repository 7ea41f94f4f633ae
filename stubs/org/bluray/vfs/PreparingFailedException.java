package org.bluray.vfs;

/** Stand-in for the player's platform class: a VFS update that cannot be prepared. */
public class PreparingFailedException extends Exception {

    public PreparingFailedException(String message) {
        super(message);
    }
}
