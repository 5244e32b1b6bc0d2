// Stand-in for GameOptions: every sound category at full volume.
package net.minecraft;

public class class_315 {
    /**
     * Fixed 1.0; the game returns the option value.
     */
    public float method_71978(class_3419 category) {
        return 1.0f;
    }
}
