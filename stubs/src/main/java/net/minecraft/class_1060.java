// Stand-in for TextureManager: textures registered by Identifier.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new ConcurrentHashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        textures.put(id, texture);
    }

    public class_1044 getTexture(class_2960 id) {
        // A missing id gives null here, where Minecraft's TextureManager loads and registers a
        // resource texture.
        return textures.get(id);
    }
}
