// Stand-in for ServerWorld: the server's world; its block changes are mirrored on the client world.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final List<class_3222> players = new CopyOnWriteArrayList<>();
    /** The client world that mirrors this world's block states (as block update packets would). */
    public class_1937 mirror;

    public class_3218(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer method_8503() {
        return server;
    }

    @Override
    public List<class_3222> method_18456() {
        return players;
    }

    public List<class_3222> method_18766(Predicate<? super class_3222> filter) {
        return players.stream().filter(filter).toList();
    }

    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        boolean changed = super.method_8652(pos, state, flags);
        if (changed && mirror != null) mirror.method_8652(pos, method_8320(pos), flags);
        return changed;
    }
}
