package com.aacsla.bluray.online;

/** Stand-in for the player's platform class: the player's device binding id, given in the stand-in player's settings. */
public class DeviceAttribute {

    public byte[] getDeviceBindingID() {
        return MediaAttribute.bytes("device.bindingid");
    }
}
