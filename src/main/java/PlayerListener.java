/*
 * Callback that is handed a javax.media Player.
 */
import javax.media.Player;

public interface PlayerListener
{
  public void onPlayer(Player player);
}
