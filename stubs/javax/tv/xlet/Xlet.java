package javax.tv.xlet;

/** Stand-in for the player's platform interface: the life cycle a player drives an application through. */
public interface Xlet {

    void initXlet(XletContext context);

    void startXlet();

    void pauseXlet();

    void destroyXlet(boolean unconditional);
}
