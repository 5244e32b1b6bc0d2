// Stand-in for LivingEntity: held stacks; never dies here.
package net.minecraft;

import java.util.UUID;

public abstract class class_1309 extends class_1297 {
    protected class_1309(int id, UUID uuid) {
        super(id, uuid);
    }

    public abstract class_1799 method_6047();

    public abstract class_1799 method_6079();

    public boolean method_29504() {
        return false;
    }
}
