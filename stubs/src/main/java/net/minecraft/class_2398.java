// Stand-in for ParticleTypes (only the note particle the mod spawns).
package net.minecraft;

public final class class_2398 {
    public static final class_2394 field_11224 = new class_2394() {
        @Override
        public String toString() {
            return "minecraft:note";
        }
    };
}
