// Stand-in for LivingEntity: never dies here.
package net.minecraft;

import java.util.UUID;

public abstract class class_1309 extends class_1297 {
    protected class_1309(int id, UUID uuid) {
        super(id, uuid);
    }

    public boolean method_29504() {
        return false;
    }
}
