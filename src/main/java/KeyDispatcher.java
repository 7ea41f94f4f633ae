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
            // The listeners are copied before the loop, so a listener added during dispatch receives
            // the next event, not this one, and one removed during dispatch ends no loop early.
            Object[] current = listeners.toArray();
            for (int i = 0; i < current.length; i++) {
                ((KeyListener) current[i]).keyTyped(e);
            }
        }
    }

    public void keyPressed(KeyEvent e) {
        synchronized (PlaybackManager.lock) {
            Object[] current = listeners.toArray();
            for (int i = 0; i < current.length; i++) {
                ((KeyListener) current[i]).keyPressed(e);
            }
        }
    }

    public void keyReleased(KeyEvent e) {
        synchronized (PlaybackManager.lock) {
            Object[] current = listeners.toArray();
            for (int i = 0; i < current.length; i++) {
                ((KeyListener) current[i]).keyReleased(e);
            }
        }
    }

}
