package org.bluray.system;

import standin.Player;

/** Stand-in for the player's platform class: the player's registers, kept in memory by the stand-in player. */
public class RegisterAccess {

    private static final RegisterAccess instance = new RegisterAccess();

    public static RegisterAccess getInstance() {
        return instance;
    }

    public int getGPR(int num) {
        return Player.current().gprs[num];
    }

    public void setGPR(int num, int value) {
        Player.current().gprs[num] = value;
    }

    public int getPSR(int num) {
        return Player.current().psrs[num];
    }
}
