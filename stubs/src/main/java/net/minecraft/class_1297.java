// Stand-in for Entity: id, UUID, position, sneaking, removal.
package net.minecraft;

import java.util.UUID;

/**
 * Id and UUID are final here, unlike Minecraft's Entity with setId and setUuid; setRemoved takes
 * no removal reason.
 */
public abstract class class_1297 {
    private final int id;
    private final UUID uuid;
    private volatile double x, y, z;
    private volatile boolean sneaking, removed;

    protected class_1297(int id, UUID uuid) {
        this.id = id;
        this.uuid = uuid;
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_243 getPos() {
        return new class_243(x, y, z);
    }

    public double method_5707(class_243 v) {
        double dx = x - v.x, dy = y - v.y, dz = z - v.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5858(class_1297 other) {
        return method_5707(other.getPos());
    }

    public boolean method_5715() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean method_31481() {
        return removed;
    }

    public void setRemoved() {
        this.removed = true;
    }
}
