import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Class that notifies listener when a connection is established or terminated.
 */
public class ConnectionTester implements TimeoutListener, Runnable
{
    /** Listener that gets notified of connection and disconnections. */
    private LifecycleListener listener;
    /** Time in milliseconds between connection polling. */
    private long interval;
    /** Constant indicating a connected state. */
    private final int CONNECTED = 1;
    /** Constant indicating a disconnected state. */
    private final int DISCONNECTED = 0;
    /** Current connectivity state. */
    private int state;
    /** Lifecycle thread. */
    private Thread thread;
    /** Timeout bean. */
    private Timeout timeout;
    /** URL to test connectivity. */
    private String url;

    /**
     * Constructs ConnectionTester to test url periodically and notify listener.
     * @param listener receives connection state events.
     * @param url location to test connectivity.
     * @param interval time in milliseconds between testing for connectivity.
     */
    public ConnectionTester(LifecycleListener listener, String url, long interval)
    {
        state = DISCONNECTED;
        this.url = url;
        this.interval = interval;
        this.listener = listener;

        thread = new Thread(this);
        timeout = new Timeout(this, 1000 * 60);
    }

    /** @return true if a connection is active. */
    public boolean testConnection()
    {
        try
        {
            URL u = new URL(url);
            Log.log("ConnectionTester testing on " + u, Log.DEBUG);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            timeout.start();
            int responseCode = c.getResponseCode();
            timeout.cancel();
            Log.log("HTTP response code = " + responseCode, Log.DEBUG);
        }
        catch (Exception ex)
        {
            Log.logException(ex, false);
            Log.log("isConnected() returning false", Log.DEBUG);
            timeout.cancel();
            return false;
        }
        Log.log("isConnected() returning true", Log.DEBUG);
        return true;
    }

    /** Test connectivity in separate thread and notifies listener. */
    public void run()
    {
        while (!Thread.currentThread().isInterrupted())
        {
            boolean isConnected = testConnection();

            if (isConnected)
            {
                if (state == DISCONNECTED)
                {
                    listener.onStop();
                }
                state = CONNECTED;
            }
            else
            {
                if (state == CONNECTED)
                {
                    listener.onStart();
                }
                state = DISCONNECTED;
            }

            try
            {
                Thread.sleep(interval);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    /** Called when timeout is reached. */
    public void onTimeout()
    {
        Log.log("Connection timeout", Log.DEBUG);
        listener.onStart();
        state = DISCONNECTED;
    }
}
