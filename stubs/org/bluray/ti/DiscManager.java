package org.bluray.ti;

import standin.Player;

/** Stand-in for the player's platform class: the current disc, whose id the stand-in player's settings give. */
public class DiscManager {

    private static final DiscManager instance = new DiscManager();

    public static DiscManager getDiscManager() {
        return instance;
    }

    public Disc getCurrentDisc() {
        return new Disc() {
            public String getId() {
                return Player.current().setting("disc.id");
            }
        };
    }
}
