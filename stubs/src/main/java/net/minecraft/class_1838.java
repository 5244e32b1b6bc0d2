// Stand-in for ItemUsageContext: who uses which stack on which block.
package net.minecraft;

public class class_1838 {
    private final class_1937 world;
    private final class_1657 player;
    private final class_1268 hand;
    private final class_1799 stack;
    private final class_3965 hit;
    private final class_2350 playerFacing;

    public class_1838(class_1937 world, class_1657 player, class_1268 hand, class_1799 stack, class_2338 pos, class_2350 playerFacing) {
        this.world = world;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        // The side is always up, whereas ItemUsageContext takes a full hit result with the clicked
        // side and the exact hit point.
        this.hit = new class_3965(pos, class_2350.field_11036);
        this.playerFacing = playerFacing;
    }

    protected class_1838(class_1838 other) {
        this(other.world, other.player, other.hand, other.stack, other.hit.getBlockPos(), other.playerFacing);
    }

    public class_1937 getWorld() { return world; }

    public class_1657 getPlayer() { return player; }

    public class_2338 getBlockPos() { return hit.getBlockPos(); }

    public class_1799 method_8041() { return stack; }

    public class_2350 method_8042() { return playerFacing; }
}
