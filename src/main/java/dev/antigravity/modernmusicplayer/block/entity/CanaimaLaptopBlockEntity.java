/*
 * Block entity for the laptop block that carries no data or behavior of its own, only binding
 * CANAIMA_LAPTOP_BLOCK_ENTITY to its position and state.
 */
package dev.antigravity.modernmusicplayer.block.entity;

import dev.antigravity.modernmusicplayer.ModernMusicPlayer;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public class CanaimaLaptopBlockEntity extends class_2586 {
    public CanaimaLaptopBlockEntity(class_2338 pos, class_2680 state) {
        super(ModernMusicPlayer.CANAIMA_LAPTOP_BLOCK_ENTITY, pos, state);
    }
}
