/**
 * A RemoteService implementation that declares no members of its own.
 */
public class PlaceholderListener implements RemoteService {
}
