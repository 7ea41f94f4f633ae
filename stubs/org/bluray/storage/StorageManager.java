package org.bluray.storage;

/** Stand-in for the player's platform class: the player's local storage. */
public class StorageManager {

    private static final StorageManager instance = new StorageManager();

    public static StorageManager getInstance() {
        return instance;
    }

    public DataAreaInfo getBindingunitDataAreaInfo() {
        return new BindingunitDataAreaInfo();
    }
}
