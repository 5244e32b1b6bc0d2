// Stand-in for ItemStack: an item, a count and data components.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Unlike ItemStack, whose component lookups fall back to the item's default components,
 * method_57824 here reads only values set on this stack.
 */
@SuppressWarnings("unchecked")
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    /** {"id": ..., "count": ..., "components": {id: value}}; empty stacks are refused. */
    public static final Codec<class_1799> field_24671 = Codec.of(stack -> {
        if (stack.method_7960()) throw new IllegalArgumentException("Empty item stack");
        return stack.toJson();
    }, json -> {
        class_1799 stack = fromJson(json);
        if (stack.method_7960()) throw new IllegalArgumentException("Empty item stack");
        return stack;
    });
    /** Like field_24671, but an empty stack is {}. */
    public static final Codec<class_1799> field_49266 = Codec.of(class_1799::toJson, class_1799::fromJson);

    /** Count (0 = empty), item id, then the components that have a packet codec (id, value). */
    public static final class_9139<class_9129, class_1799> field_49268 = class_9139.method_56438((stack, buf) -> {
        if (stack.method_7960()) {
            class_9135.field_49675.encode(buf, 0);
            return;
        }
        class_9135.field_49675.encode(buf, stack.count);
        // The item and each component type are written as id strings and the whole component map
        // is sent, whereas ItemStack's packet codec writes registry raw ids and only the changes
        // against the item's defaults.
        class_9135.field_48554.encode(buf, class_7923.field_41178.getId(stack.item).toString());
        Map<class_9331<?>, Object> sent = new LinkedHashMap<>(stack.components);
        sent.keySet().removeIf(t -> t.getPacketCodec() == null || class_7923.field_49658.getId(t) == null);
        class_9135.field_49675.encode(buf, sent.size());
        sent.forEach((type, value) -> {
            class_9135.field_48554.encode(buf, class_7923.field_49658.getId(type).toString());
            ((class_9139<class_9129, Object>) type.getPacketCodec()).encode(buf, value);
        });
    }, buf -> {
        int count = class_9135.field_49675.decode(buf);
        if (count <= 0) return field_8037;
        class_1799 stack = new class_1799(item(class_9135.field_48554.decode(buf)), count);
        for (int n = class_9135.field_49675.decode(buf); n > 0; n--) {
            class_9331<Object> type = component(class_9135.field_48554.decode(buf));
            stack.components.put(type, ((class_9139<class_9129, Object>) type.getPacketCodec()).decode(buf));
        }
        return stack;
    });

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    public boolean method_7960() { return this == field_8037 || item == class_1802.field_8162 || count <= 0; }

    public boolean method_31574(class_1792 item) { return method_7909() == item; }

    public int getCount() { return method_7960() ? 0 : count; }

    public void setCount(int count) { if (this != field_8037) this.count = count; }

    /**
     * Reads the item's maximum, whereas ItemStack reads its max stack size component, so a
     * stack-level override has no effect here.
     */
    public int getMaxCount() { return item.getMaxCount(); }

    public void method_7934(int amount) { setCount(count - amount); }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, getCount());
        if (taken <= 0) return field_8037;
        class_1799 part = method_7972();
        part.setCount(taken);
        method_7934(taken);
        return part;
    }

    /** The component's value, or null when the stack has none. */
    public <T> T method_57824(class_9331<? extends T> type) { return (T) components.get(type); }

    /** Sets (or with null removes) a component; returns the previous value. */
    public <T> T method_57379(class_9331<T> type, T value) {
        if (this == field_8037) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public static boolean areItemsAndComponentsEqual(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && a.components.equals(b.components);
    }

    @Override
    public String toString() {
        if (method_7960()) return "empty";
        String s = item + " x" + count;
        if (components.isEmpty()) return s;
        StringJoiner j = new StringJoiner(", ", " {", "}");
        components.forEach((type, value) -> j.add(type + "=" + value));
        return s + j;
    }

    private JsonElement toJson() {
        JsonObject out = new JsonObject();
        if (method_7960()) return out;
        out.addProperty("id", class_7923.field_41178.getId(item).toString());
        out.addProperty("count", count);
        JsonObject comps = new JsonObject();
        components.forEach((type, value) -> {
            class_2960 id = class_7923.field_49658.getId(type);
            if (id != null && type.getCodec() != null) comps.add(id.toString(), ((Codec<Object>) type.getCodec()).encodeJson(value));
        });
        if (comps.size() > 0) out.add("components", comps);
        return out;
    }

    private static class_1799 fromJson(JsonElement json) {
        JsonObject in = json.getAsJsonObject();
        if (!in.has("id")) return field_8037;
        // No upper bound on count here, whereas ItemStack's codec accepts only 1 through 99.
        class_1799 stack = new class_1799(item(in.get("id").getAsString()), in.has("count") ? in.get("count").getAsInt() : 1);
        if (in.has("components")) {
            for (Map.Entry<String, JsonElement> e : in.getAsJsonObject("components").entrySet()) {
                class_9331<Object> type = component(e.getKey());
                stack.components.put(type, type.getCodec().decodeJson(e.getValue()));
            }
        }
        return stack.method_7960() ? field_8037 : stack;
    }

    private static class_1792 item(String id) {
        class_1792 item = class_7923.field_41178.get(class_2960.parse(id));
        if (item == null) throw new IllegalArgumentException("Unknown item " + id);
        return item;
    }

    private static class_9331<Object> component(String id) {
        class_9331<Object> type = (class_9331<Object>) class_7923.field_49658.get(class_2960.parse(id));
        if (type == null) throw new IllegalArgumentException("Unknown component " + id);
        return type;
    }
}
