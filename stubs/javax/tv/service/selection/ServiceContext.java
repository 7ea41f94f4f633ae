package javax.tv.service.selection;

/** Stand-in for the player's platform interface: the context in which the player presents a service. */
public interface ServiceContext {
}
