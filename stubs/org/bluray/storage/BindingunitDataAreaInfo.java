package org.bluray.storage;

import java.io.File;

/** Stand-in for the player's platform class: the binding unit data area, on the file system that holds its root. */
public class BindingunitDataAreaInfo implements DataAreaInfo {

    public long getFreeSpace() {
        return new File(System.getProperty("bluray.bindingunit.root")).getUsableSpace();
    }
}
