/*
 * Keeps shared objects in one static map and ignores the context, unlike the platform registry,
 * which qualifies each name by the binding application.
 */
package org.dvb.io.ixc;

import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.util.HashMap;

import javax.tv.xlet.XletContext;

/** Stand-in for the player's platform class: the registry through which applications share objects. */
public class IxcRegistry {

    private static final HashMap<String, Remote> bound = new HashMap<String, Remote>();

    public static synchronized void bind(XletContext context, String name, Remote object) throws AlreadyBoundException {
        if (bound.containsKey(name)) {
            throw new AlreadyBoundException(name);
        }
        bound.put(name, object);
    }

    public static synchronized void unbind(XletContext context, String name) throws NotBoundException {
        if (bound.remove(name) == null) {
            throw new NotBoundException(name);
        }
    }
}
