// Stand-in for World: block states and block entities by position, players, random.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class class_1937 implements class_1922 {
    public final class_5819 field_9229 = new class_5819(0L);
    private final Map<class_2338, class_2680> states = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final boolean client;
    /** Particles asked for so far (nothing is drawn). */
    public int particles;

    protected class_1937(boolean client) {
        this.client = client;
    }

    public boolean method_8608() {
        return client;
    }

    public abstract List<? extends class_1657> method_18456();

    public class_1657 method_18470(UUID uuid) {
        for (class_1657 p : method_18456()) {
            if (p.method_5667().equals(uuid)) return p;
        }
        return null;
    }

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = states.get(pos);
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /**
     * Replaces the state at pos. When the block changes: the old state's onStateReplaced (server worlds),
     * then the old block entity is removed and marked removed, then the new block's entity is made.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // flags is ignored, so no neighbour updates, listeners or client sync happen, unlike
        // World.
        pos = pos.method_10062();
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        if (state.isAir()) states.remove(pos);
        else states.put(pos, state);
        if (old.getBlock() != state.getBlock()) {
            if (this instanceof class_3218 server && !old.isAir()) old.onStateReplaced(server, pos, false);
            class_2586 oldEntity = blockEntities.remove(pos);
            if (oldEntity != null) oldEntity.method_11012();
            if (state.getBlock() instanceof class_2237 provider && method_8320(pos) == state) {
                class_2586 entity = provider.method_10123(pos, state);
                if (entity != null) addBlockEntity(entity);
            }
        }
        return true;
    }

    public boolean method_8650(class_2338 pos, boolean move) {
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    /** Puts a block entity in the world at its position (the one there before is marked removed). */
    public void addBlockEntity(class_2586 entity) {
        entity.setWorld(this);
        class_2586 old = blockEntities.put(entity.method_11016(), entity);
        if (old != null && old != entity) old.method_11012();
    }

    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        particles++;
    }

    /** Ticks every block entity through its block's ticker. */
    public void tickBlockEntities() {
        for (class_2586 entity : new ArrayList<>(blockEntities.values())) {
            if (entity.isRemoved()) continue;
            class_2680 state = method_8320(entity.method_11016());
            if (state.getBlock() instanceof class_2237 provider) tick(provider, state, entity);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends class_2586> void tick(class_2237 provider, class_2680 state, T entity) {
        class_5558<T> ticker = provider.method_31645(this, state, (class_2591<T>) entity.getType());
        if (ticker != null) ticker.tick(this, entity.method_11016(), state, entity);
    }
}
