// Stand-in for DrawContext: records what a frame draws so the stand-in game can list and paint it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public interface Op {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) implements Op {
    }

    public record Text(String text, int x, int y, int color, boolean shadow) implements Op {
    }

    public record Texture(class_2960 id, int x1, int y1, int x2, int y2, float u1, float u2, float v1, float v2) implements Op {
    }

    public record Item(String label, int x, int y) implements Op {
    }

    public record Tooltip(List<String> lines, int x, int y) implements Op {
    }

    public final List<Op> ops = new ArrayList<>();

    /**
     * The game's DrawContext draws straight to the screen; this stub only appends each call to
     * this list, in call order, and draws nothing.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        ops.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color));
    }

    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        ops.add(new Text(text, x, y, color, shadow));
        return x + renderer.method_1727(text);
    }

    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        Integer styled = text.color();
        int c = styled != null ? (color & 0xFF000000) | (styled & 0xFFFFFF) : color;
        return method_51433(renderer, text.getString(), x, y, c, shadow);
    }

    public void method_51438(class_327 renderer, class_2561 text, int x, int y) {
        ops.add(new Tooltip(List.of(text.getString()), x, y));
    }

    public void method_51446(class_327 renderer, class_1799 stack, int x, int y) {
        // The tooltip holds only the item id taken from the stack's description, while the game
        // shows the stack's own tooltip lines.
        ops.add(new Tooltip(List.of(itemId(stack)), x, y));
    }

    public void method_51427(class_1799 stack, int x, int y) {
        if (stack != null && !stack.method_7960()) ops.add(new Item(itemId(stack), x, y));
    }

    /**
     * Only the stack count is drawn, and only when it is not 1. The game's overlay also draws the
     * durability bar and the cooldown shade.
     */
    public void method_51431(class_327 renderer, class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960()) return;
        String[] parts = stack.toString().split(" ");
        if (parts.length > 1 && parts[1].startsWith("x") && !parts[1].equals("x1")) {
            String count = parts[1].substring(1);
            ops.add(new Text(count, x + 17 - renderer.method_1727(count), y + 9, 0xFFFFFFFF, true));
        }
    }

    public void method_70845(class_2960 id, int x1, int y1, int x2, int y2, float u1, float u2, float v1, float v2) {
        ops.add(new Texture(id, x1, y1, x2, y2, u1, u2, v1, v2));
    }

    /** The item id of a stack, from its `id xN {...}` description. */
    static String itemId(class_1799 stack) {
        return stack == null ? "" : stack.toString().split(" ")[0];
    }
}
