// Stand-in for Registry: values by id and ids by value, in registration order.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    class_2378(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    /**
     * Minecraft's registries throw on any reused id and refuse additions once frozen, but this
     * stub never freezes.
     */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        synchronized (registry) {
            if (registry.byId.get(id) == entry) return entry; // the same registration again is a no-op
            if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + registry);
            if (registry.ids.containsKey(entry)) throw new IllegalStateException("Value registered twice in " + registry + ": " + id);
            registry.byId.put(id, entry);
            registry.ids.put(entry, id);
        }
        return entry;
    }

    public static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T entry) {
        return method_10230(registry, key.getValue(), entry);
    }

    public synchronized T get(class_2960 id) { return byId.get(id); }

    public synchronized class_2960 getId(T value) { return ids.get(value); }

    public synchronized Set<class_2960> getIds() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override
    public String toString() { return "Registry[" + key.getValue() + "]"; }
}
