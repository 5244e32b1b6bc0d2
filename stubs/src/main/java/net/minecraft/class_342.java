// Stand-in for TextFieldWidget: single-line text editing (typed characters, backspace, max length).
package net.minecraft;

public class class_342 extends class_339 {
    private final class_327 renderer;
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.renderer = renderer;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) text = text.substring(0, maxLength);
    }

    public String method_1882() {
        return text;
    }

    /** setText: replaces the text, cut to the max length. */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    /** Types characters at the end of the text (the stand-in game's `type`). */
    public void write(String typed) {
        // Typed text always goes at the end here. The game's field inserts at the cursor and
        // replaces any selection.
        StringBuilder sb = new StringBuilder(text);
        typed.codePoints().filter(c -> c >= 32 && c != 127 && c != '§').forEach(c -> {
            if (sb.length() + Character.charCount(c) <= maxLength) sb.appendCodePoint(c);
        });
        text = sb.toString();
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (!method_25370()) return false;
        // Backspace is the only key handled here, always deleting the last code point. The game's
        // field also handles delete, arrow keys, home and end, and copy and paste.
        if (input.comp_4795() == 259 && !text.isEmpty()) { // backspace
            text = text.substring(0, text.offsetByCodePoints(text.length(), -1));
            return true;
        }
        return false;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        context.method_25294(x, y, x + w, y + h, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF000000);
        int ty = y + (h - 8) / 2;
        if (text.isEmpty() && placeholder != null) {
            context.method_51439(renderer, placeholder, x + 4, ty, 0xFF707070, true);
        } else {
            String shown = text;
            while (!shown.isEmpty() && renderer.method_1727(shown) > w - 10) shown = shown.substring(1);
            int end = context.method_51433(renderer, shown, x + 4, ty, 0xFFE0E0E0, true);
            if (method_25370()) context.method_25294(end, ty - 1, end + 1, ty + 9, 0xFFD0D0D0);
        }
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }
}
