// Stand-in for BlockHitResult.
package net.minecraft;

public class class_3965 {
    private final class_2338 pos;

    public class_3965(class_2338 pos, class_2350 side) {
        // The side is dropped here, unlike the game, which keeps it.
        this.pos = pos;
    }

    public class_2338 getBlockPos() { return pos; }
}
