// Stand-in for Uuids.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.util.UUID;

public final class class_4844 {
    private class_4844() {}

    public static final class_9139<ByteBuf, UUID> field_48453 = class_9139.method_56438((v, b) -> {
        b.writeLong(v.getMostSignificantBits());
        b.writeLong(v.getLeastSignificantBits());
    }, b -> new UUID(b.readLong(), b.readLong()));
}
