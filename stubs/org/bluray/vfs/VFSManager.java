package org.bluray.vfs;

import java.io.File;

import standin.Player;

/**
 * Stand-in for the player's platform class: records each request to switch the virtual file system
 * to a binding unit manifest and signature, which the player carries out at the next title change.
 */
public class VFSManager {

    private static final VFSManager instance = new VFSManager();

    public static VFSManager getInstance() {
        return instance;
    }

    public void requestUpdating(String manifestFile, String signatureFile, boolean initBackupRegs) throws PreparingFailedException {
        String[] files = { manifestFile, signatureFile };
        for (int i = 0; i < files.length; i++) {
            if (files[i] != null && !new File(files[i]).isFile()) {
                throw new PreparingFailedException("No such file: " + files[i]);
            }
        }
        Player.current().vfsRequests.add(files);
    }
}
