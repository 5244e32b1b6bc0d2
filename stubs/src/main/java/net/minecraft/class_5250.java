// Stand-in for MutableText: a literal or translatable part, a style and appended siblings.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public final class class_5250 implements class_2561 {
    private final String content;
    private final boolean translatable;
    private class_2583 style = class_2583.EMPTY;
    private final List<class_5250> siblings = new ArrayList<>();

    class_5250(String content, boolean translatable) {
        this.content = content;
        this.translatable = translatable;
    }

    public class_5250 method_27692(class_124 formatting) {
        // Only the formatting's colour is applied. The game also applies bold, italic, underline
        // and the other formattings.
        style = style.method_36139(formatting.getColorValue());
        return this;
    }

    public class_5250 method_27693(String text) {
        siblings.add(new class_5250(text, false));
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(content, translatable);
        copy.style = style;
        for (class_5250 s : siblings) copy.siblings.add(s.method_27661());
        return copy;
    }

    @Override
    public Integer color() { return style.getColor(); }

    @Override
    public String getString() {
        // A translatable part is looked up only in the mod's en_us.json, falling back to the key
        // itself, and no arguments are filled in. The game uses its current language.
        StringBuilder sb = new StringBuilder(translatable ? Lang.MAP.getOrDefault(content, content) : content);
        for (class_5250 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public String toString() { return getString(); }

    /** The mod's en_us.json from the classpath. */
    private static final class Lang {
        static final Map<String, String> MAP = load();

        private static Map<String, String> load() {
            Map<String, String> map = new HashMap<>();
            try (InputStream in = class_5250.class.getResourceAsStream("/assets/modernmusicplayer/lang/en_us.json")) {
                if (in != null) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    json.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
                }
            } catch (Exception e) {
                System.err.println("Text: cannot read en_us.json: " + e);
            }
            return map;
        }
    }
}
