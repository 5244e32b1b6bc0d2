// Stand-in for SoundCategory.
package net.minecraft;

/**
 * Only two of the game's sound categories exist here.
 */
public enum class_3419 {
    field_15250,
    field_15247
}
