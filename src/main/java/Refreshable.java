/**
 * Interface for objects that can be refreshed.
 */
public interface Refreshable
{
    /**
     * Called to refresh the object.
     */
    void refresh();
}
