import java.awt.Graphics;

public interface Paintable2
{
    public void paint(Graphics g);
}
