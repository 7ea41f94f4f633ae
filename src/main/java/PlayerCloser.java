/*
 * Hands a finished media Player to an optional stop handler, then closes the player.
 */
import javax.media.Player;

public class PlayerCloser implements PlayerListener
{
    private PlayerStopListener handler;

    public void onPlayer(Player player)
    {
        notifyHandler(player);
        player.close();
    }

    protected void notifyHandler(Player player)
    {
        if (handler != null)
        {
            handler.onPlayerStopped(player);
        }
    }
}
