// Stand-in for Fabric API's Event: a plain list of listeners that the stand-in game calls.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * No invoker() here, unlike Fabric API.
 */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The registered listeners, in order (the game fires them). */
    public List<T> listeners() {
        return listeners;
    }
}
