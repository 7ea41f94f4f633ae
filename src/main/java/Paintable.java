import java.awt.Graphics2D;

public abstract interface Paintable
{
  public abstract boolean hitTest(int paramInt1, int paramInt2, int paramInt3, int paramInt4);

  public abstract void paint(Graphics2D paramGraphics2D);

  public abstract int getLayer();
}
