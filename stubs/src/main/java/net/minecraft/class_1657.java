// Stand-in for PlayerEntity: name, inventory, game mode, messages.
package net.minecraft;

import java.util.UUID;

public abstract class class_1657 extends class_1309 {
    public final String name;
    private final class_1661 inventory;
    private volatile boolean creative;
    /** The person at the keyboard: messages to this player are printed. */
    public final boolean local;

    protected class_1657(int id, UUID uuid, String name, class_1661 inventory, boolean local) {
        super(id, uuid);
        this.name = name;
        this.inventory = inventory;
        this.local = local;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1799 method_6047() {
        return inventory.getMainHandStack();
    }

    public class_1799 method_6079() {
        return inventory.method_5438(class_1661.OFF_HAND);
    }

    /**
     * Only prints, and only for the local player; a message to any other player goes nowhere
     * instead of reaching that player.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        if (local) System.out.println((overlay ? "[actionbar] " : "[chat] ") + message.getString());
    }

    public boolean method_68878() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }
}
