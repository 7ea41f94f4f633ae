/*
 * Declares one paint method that draws onto the Graphics passed in.
 */
import java.awt.Graphics;

public interface Overlay
{
    public void paint(Graphics g);
}
