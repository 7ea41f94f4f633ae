/*
 * Contract for drawables: a hit test over four coordinates, painting to a Graphics2D, and a layer
 * number.
 */
import java.awt.Graphics2D;

public interface Paintable
{
  public boolean hitTest(int x1, int y1, int x2, int y2);

  public void paint(Graphics2D g);

  public int getLayer();
}
