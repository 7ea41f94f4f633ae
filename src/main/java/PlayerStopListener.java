import javax.media.Player;

/**
 * Listener for the end of playback from the Player object.
 */
public interface PlayerStopListener
{
    /**
     * Called when a player has stopped playing.
     * @param player the Player thats stopped playing.
     */
    void onPlayerStopped(Player player);
}
