// Stand-in for ClientPlayerEntity: the local player on the client, with its movement input.
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_1657 {
    public final class_744 field_3913 = new class_744();

    public class_746(int id, UUID uuid, String name, class_1661 inventory) {
        super(id, uuid, name, inventory, true);
    }
}
