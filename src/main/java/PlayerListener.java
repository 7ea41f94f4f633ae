import javax.media.Player;

public abstract interface PlayerListener
{
  public abstract void onPlayer(Player paramPlayer);
}
