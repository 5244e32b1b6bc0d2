// Stand-in for WriteView: block-entity save data in a Gson JsonObject.
package net.minecraft;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

public final class class_11372 {
    private final JsonObject json;

    public class_11372(JsonObject json) {
        this.json = json;
    }

    public JsonObject getJson() { return json; }

    public void method_71472(String key, boolean value) { json.addProperty(key, value); }

    public void method_71465(String key, int value) { json.addProperty(key, value); }

    public void method_71464(String key, float value) { json.addProperty(key, value); }

    /** A value the codec cannot encode is left out, with a message on stderr. */
    public <T> void method_71468(String key, Codec<T> codec, T value) {
        try {
            json.add(key, codec.encodeJson(value));
        } catch (RuntimeException e) {
            System.err.println("WriteView: cannot save " + key + ": " + e.getMessage());
        }
    }
}
