// Stand-in for Fabric API's PayloadTypeRegistry: the packet codec of each payload id, one registry per direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Only the play-phase registries exist here; Fabric API also has configurationC2S and
 * configurationS2C.
 */
public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry("c2s");
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry("s2c");
    private final String side;
    private final Map<class_8710.class_9154<?>, class_9139<? super class_9129, ?>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry(String side) {
        this.side = side;
    }

    public static PayloadTypeRegistry playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry playS2C() {
        return S2C;
    }

    /**
     * Returns nothing here, where Fabric API returns the registered payload type.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null) throw new IllegalArgumentException("Payload type " + id + " already registered (" + side + ")");
    }

    /** Writes the payload into a buffer with its registered codec and reads it back, as the connection would. */
    @SuppressWarnings("unchecked")
    public class_8710 transmit(class_8710 payload) {
        class_9139<class_9129, class_8710> codec = (class_9139<class_9129, class_8710>) codecs.get(payload.method_56479());
        if (codec == null) throw new IllegalArgumentException("Payload type " + payload.method_56479() + " not registered (" + side + ")");
        class_9129 buf = new class_9129(Unpooled.buffer());
        try {
            codec.encode(buf, payload);
            class_8710 copy = codec.decode(buf);
            if (buf.readableBytes() > 0) throw new IllegalStateException(payload.method_56479() + ": " + buf.readableBytes() + " bytes left unread");
            return copy;
        } finally {
            buf.release();
        }
    }
}
