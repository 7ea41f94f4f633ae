/*
 * Routes all AWT painting of the full-screen canvas to Display.paintCanvas.
 */
import java.awt.Component;
import java.awt.Graphics;

/**
 * A custom Component whose paint() method just passes through to the
 * paintCanvas() method in the Display class. This gives the Display class
 * direct control over how to paint into the image buffer.
 */
final class ScreenCanvas extends Component {

    /**
     * Calls paint directly, so update requests take the same path.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        Display.paintCanvas(g);
    }
}
