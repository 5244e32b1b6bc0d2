// Stand-in for Fabric API's ServerPlayNetworking: payloads to clients and receivers for payloads from them.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /** Sends to a client: the local player's client gets it on its task queue; another player's is printed. */
    public static void send(class_3222 player, class_8710 payload) {
        class_8710 copy = PayloadTypeRegistry.playS2C().transmit(payload);
        if (!player.local) {
            System.out.println("[to " + player.name + "] " + copy.method_56479());
            return;
        }
        class_310.method_1551().execute(() -> ClientPlayNetworking.receive(copy));
    }

    /** Runs the receiver for a payload that arrived from the player's client (on the server thread). */
    @SuppressWarnings("unchecked")
    public static void receive(MinecraftServer server, class_3222 player, class_8710 payload) {
        if (Main.netLog) System.out.println("[c2s] " + payload.method_56479());
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        if (handler == null) return;
        handler.receive(payload, new Context() {
            public MinecraftServer server() { return server; }
            public class_3222 player() { return player; }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * No responseSender() here, unlike Fabric API's Context.
     */
    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }
}
