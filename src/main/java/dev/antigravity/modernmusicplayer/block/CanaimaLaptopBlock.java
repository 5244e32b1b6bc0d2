/*
 * Defines a directional laptop block: placement stores a FACING value, the outline shape is picked
 * from that value, and each placed block gets its own CanaimaLaptopBlockEntity. Using the block
 * opens CanaimaLaptopScreen for that position, but only on the client; the server side does
 * nothing beyond returning the same result.
 */
package dev.antigravity.modernmusicplayer.block;

import com.mojang.serialization.MapCodec;

import dev.antigravity.modernmusicplayer.block.entity.CanaimaLaptopBlockEntity;
import dev.antigravity.modernmusicplayer.client.gui.CanaimaLaptopScreen;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2754;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public class CanaimaLaptopBlock extends class_2237 {

    /**
     * Built from the constructor reference and handed out by method_53969, so the codec always
     * recreates this block type from its settings.
     */
    public static final MapCodec<CanaimaLaptopBlock> CODEC = method_54094(CanaimaLaptopBlock::new);
    public static final class_2754<class_2350> FACING = class_2741.field_12481;

    // Outline shapes per facing direction
    private static final class_265 SHAPE_NORTH = class_259.method_1081(0.0, 0.0, 0.0, 1.0, 0.83, 0.85);
    /**
     * All four boxes are full height 0.83 and leave a 0.15 gap on one side, always the side
     * opposite the named direction; for example, SHAPE_SOUTH runs z from 0.15 to 1.0, leaving the
     * gap at the north edge.
     */
    private static final class_265 SHAPE_SOUTH = class_259.method_1081(0.0, 0.0, 0.15, 1.0, 0.83, 1.0);
    private static final class_265 SHAPE_EAST  = class_259.method_1081(0.15, 0.0, 0.0, 1.0, 0.83, 1.0);
    private static final class_265 SHAPE_WEST = class_259.method_1081(0.0, 0.0, 0.0, 0.85, 0.83, 1.0);
    public CanaimaLaptopBlock(class_4970.class_2251 settings) {
        super(settings);
        this.method_9590(this.method_9564().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // Stores the reverse of the context's horizontal direction, so placing the block while
        // facing north gives FACING south.
        return this.method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return switch (state.method_11654(FACING)) {
            case field_11035 -> SHAPE_SOUTH;
            case field_11034  -> SHAPE_EAST;
            case field_11039   -> SHAPE_WEST;
            // FACING only holds horizontal values, so this arm covers north.
            default  -> SHAPE_NORTH;
        };
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        // Overrides the base render type so the block's model is drawn.
        return class_2464.field_11458;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new CanaimaLaptopBlockEntity(pos, state);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // Both branches return the same result so the interaction counts as handled on each side;
        // only the client has a screen to open.
        if (world.method_8608()) {
            CanaimaLaptopScreen.open(pos);
            return class_1269.field_5812;
        }
        return class_1269.field_5812;
    }
}
