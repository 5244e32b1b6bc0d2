// Stand-in for Fabric API's ClientPlayNetworking: payloads to the integrated server and receivers for its payloads.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /** Sends to the server: the receiver runs on the server's task queue as the local server player. */
    public static void send(class_8710 payload) {
        class_8710 copy = PayloadTypeRegistry.playC2S().transmit(payload);
        MinecraftServer server = Main.server;
        class_3222 player = Main.serverPlayer;
        server.execute(() -> ServerPlayNetworking.receive(server, player, copy));
    }

    /** Runs the receiver for a payload that arrived from the server (on the client thread). */
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload) {
        if (Main.netLog) System.out.println("[s2c] " + payload.method_56479());
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        if (handler == null) return;
        class_310 client = class_310.method_1551();
        handler.receive(payload, () -> client);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Only client() here; Fabric API's Context also gives player() and responseSender().
     */
    public interface Context {
        class_310 client();
    }
}
