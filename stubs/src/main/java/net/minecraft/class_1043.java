// Stand-in for NativeImageBackedTexture: keeps its image for the stand-in game's `shot`.
package net.minecraft;

import java.util.function.Supplier;

public class class_1043 extends class_1044 {
    private final class_1011 image;

    public class_1043(Supplier<String> name, class_1011 image) {
        this.image = image;
    }

    /**
     * Empty here; the game uploads the image to the GPU.
     */
    public void method_4524() {
    }

    public class_1011 getImage() {
        return image;
    }
}
