/**
 * A Refreshable task that does nothing.
 */
public class NoOpTask implements Refreshable {

    /**
     * Returns at once, for callers that need a Refreshable but no action.
     */
    public void refresh() {
        // Do nothing!
    }
}
