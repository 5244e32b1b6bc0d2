// Stand-in for DataFixerUpper's Codec (encodes to and decodes from Gson JSON).
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.Objects;
import java.util.function.Function;

public interface Codec<A> {
    JsonElement encodeJson(A value);

    /**
     * Bad input throws here; DataFixerUpper's codecs return a DataResult error instead.
     */
    A decodeJson(JsonElement json);

    Codec<Boolean> BOOL = of(JsonPrimitive::new, JsonElement::getAsBoolean);
    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);
    Codec<Float> FLOAT = of(JsonPrimitive::new, JsonElement::getAsFloat);
    Codec<String> STRING = of(JsonPrimitive::new, JsonElement::getAsString);

    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            public JsonElement encodeJson(A value) { return encoder.apply(value); }
            public A decodeJson(JsonElement json) { return decoder.apply(json); }
        };
    }

    /** A missing (or null) key decodes to the default; a value equal to the default is left out. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.of((A value, JsonObject out) -> {
            if (!Objects.equals(value, defaultValue)) out.add(name, encodeJson(value));
        }, in -> {
            JsonElement e = in.get(name);
            return e == null || e.isJsonNull() ? defaultValue : decodeJson(e);
        });
    }
}
