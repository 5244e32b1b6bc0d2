// Stand-in for NativeImage: a decoded image (PNG and other ImageIO formats).
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Holds a Java BufferedImage and has no close(), unlike Minecraft's NativeImage, which owns native
 * memory.
 */
public class class_1011 {
    private final BufferedImage image;

    private class_1011(BufferedImage image) {
        this.image = image;
    }

    public static class_1011 method_49277(byte[] bytes) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
        if (img == null) throw new IOException("Bad image data");
        return new class_1011(img);
    }

    public BufferedImage getImage() {
        return image;
    }
}
