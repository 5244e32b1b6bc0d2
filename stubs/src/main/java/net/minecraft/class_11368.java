// Stand-in for ReadView: block-entity load data from a Gson JsonObject.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.Optional;
import java.util.function.Function;

/**
 * Reads a Gson JsonObject rather than NBT, and a JSON null counts as a missing key.
 */
public final class class_11368 {
    private final JsonObject json;

    public class_11368(JsonObject json) {
        this.json = json;
    }

    private <T> T get(String key, Function<JsonElement, T> read, T fallback) {
        try {
            JsonElement e = json.get(key);
            return e == null || e.isJsonNull() ? fallback : read.apply(e);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public boolean method_71433(String key, boolean fallback) { return get(key, JsonElement::getAsBoolean, fallback); }

    public int method_71424(String key, int fallback) { return get(key, JsonElement::getAsInt, fallback); }

    public float method_71423(String key, float fallback) { return get(key, JsonElement::getAsFloat, fallback); }

    /** Empty when the key is missing or the codec cannot decode it. */
    public <T> Optional<T> method_71426(String key, Codec<T> codec) {
        return Optional.ofNullable(get(key, codec::decodeJson, null));
    }
}
