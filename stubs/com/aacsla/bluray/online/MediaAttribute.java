package com.aacsla.bluray.online;

import standin.Player;

/** Stand-in for the player's platform class: the disc's volume id and the player's PMSN, given in the stand-in player's settings. */
public class MediaAttribute {

    public byte[] getVolumeID() {
        return bytes("volume.id");
    }

    public byte[] getPMSN() {
        return bytes("pmsn");
    }

    /** The 16-byte value written in hex under the key, or null when it is not set. */
    static byte[] bytes(String key) {
        String hex = Player.current().setting(key);
        if (hex == null) {
            return null;
        }
        byte[] value = new byte[hex.length() / 2];
        for (int i = 0; i < value.length; i++) {
            value[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return value;
    }
}
