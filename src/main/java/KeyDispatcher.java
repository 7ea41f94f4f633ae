import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

/**
 * Forwards key events to every registered listener while holding
 * PlaybackManager's lock.
 */
class KeyDispatcher implements KeyListener {

    private ArrayList listeners;

    /**
     * Creates an empty key dispatchers with no listeners.
     */
    KeyDispatcher() {
        listeners = new ArrayList();
    }

    public void addListener(KeyListener keyListener) {
        synchronized (PlaybackManager.lock) {
            listeners.add(keyListener);
        }
    }

    public void removeListener(KeyListener keyListener) {
        synchronized (PlaybackManager.lock) {
            listeners.remove(keyListener);
        }
    }

    public void keyTyped(KeyEvent e) {
        synchronized (PlaybackManager.lock) {
            // The size is read once before the loop, so a listener added during dispatch receives
            // the next event, not this one.
            for (int i = 0, ii = listeners.size(); i < ii; i++) {
                ((KeyListener) listeners.get(i)).keyTyped(e);
            }
        }
    }

    public void keyPressed(KeyEvent e) {
        synchronized (PlaybackManager.lock) {
            for (int i = 0, ii = listeners.size(); i < ii; i++) {
                ((KeyListener) listeners.get(i)).keyPressed(e);
            }
        }
    }

    public void keyReleased(KeyEvent e) {
        synchronized (PlaybackManager.lock) {
            for (int i = 0, ii = listeners.size(); i < ii; i++) {
                ((KeyListener) listeners.get(i)).keyReleased(e);
            }
        }
    }

}
