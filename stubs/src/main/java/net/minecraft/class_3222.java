// Stand-in for ServerPlayerEntity: a player on the server, with its world and client options.
package net.minecraft;

import java.util.UUID;

public class class_3222 extends class_1657 {
    private final class_3218 world;
    private volatile class_8791 clientOptions = new class_8791("en_us");

    public class_3222(int id, UUID uuid, String name, class_1661 inventory, boolean local, class_3218 world) {
        super(id, uuid, name, inventory, local);
        this.world = world;
    }

    /** Typed by the caller (a ServerWorld), so the mod's `instanceof class_3218 w` test compiles on Java 17. */
    @SuppressWarnings("unchecked")
    public <W extends class_1937> W method_51469() {
        return (W) world;
    }

    public class_8791 method_53823() {
        return clientOptions;
    }

    public void setClientOptions(class_8791 options) {
        this.clientOptions = options;
    }
}
