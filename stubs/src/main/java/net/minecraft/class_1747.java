// Stand-in for BlockItem: an item that places its block.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
    }

    /** Places the block at the context's position when that position holds air. */
    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.getWorld();
        class_2338 pos = context.getBlockPos();
        class_2680 existing = world.method_8320(pos);
        // Only air is replaced; the game also accepts replaceable blocks.
        if (existing != null && !existing.isAir()) return class_1269.field_5811;
        class_2680 state = block.method_9605(new class_1750(context));
        if (state == null || !world.method_8652(pos, state, 3)) return class_1269.field_5811;
        class_1657 player = context.getPlayer();
        class_1799 stack = context.method_8041();
        block.method_9567(world, pos, state, player, stack);
        if (player == null || !player.method_68878()) stack.method_7934(1);
        return class_1269.field_5812;
    }
}
