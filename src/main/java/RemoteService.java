import java.rmi.Remote;

/**
 * An empty base interface extending java.rmi.Remote.
 */
public interface RemoteService extends Remote {
}
