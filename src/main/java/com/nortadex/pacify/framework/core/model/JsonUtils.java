/*
 * Reads typed values from a Gson JsonObject by key and returns absent when the key is missing. The
 * object and array getters also return absent when the value has another JSON type. The scalar
 * getters instead pass on whatever exception Gson's conversion throws.
 */
package com.nortadex.pacify.framework.core.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.func.Function1;
import com.nortadex.pacify.framework.core.func.Optional;

public final class JsonUtils {

    private JsonUtils() {
        // Throwing here stops instances even through reflection.
        throw new AssertionError("no instances");
    }

    /**
     * A number value comes back as its text, so 5 gives "5". An object or array value throws from
     * getAsString.
     */
    public static Optional<String> getAsString(JsonObject json, String key) {
        return Optional.fromNullable(json.get(key)).map(new Function1<JsonElement, String>() {
            @Override
            public String call(JsonElement jsonElement) {
                return jsonElement.getAsString();
            }
        });
    }

    /**
     * A value such as "abc" throws NumberFormatException from Gson and does not give absent.
     */
    public static Optional<Integer> getAsInt(JsonObject json, String key) {
        return Optional.fromNullable(json.get(key)).map(new Function1<JsonElement, Integer>() {
            @Override
            public Integer call(JsonElement jsonElement) {
                return jsonElement.getAsInt();
            }
        });
    }

    public static Optional<Double> getAsDouble(JsonObject json, String key) {
        return Optional.fromNullable(json.get(key)).map(new Function1<JsonElement, Double>() {
            @Override
            public Double call(JsonElement jsonElement) {
                return jsonElement.getAsDouble();
            }
        });
    }

    /**
     * Gson's conversion runs here too, so a value that isn't a boolean is not mapped to absent.
     */
    public static Optional<Boolean> getAsBoolean(JsonObject json, String key) {
        return Optional.fromNullable(json.get(key)).map(new Function1<JsonElement, Boolean>() {
            @Override
            public Boolean call(JsonElement jsonElement) {
                return jsonElement.getAsBoolean();
            }
        });
    }

    public static Optional<JsonObject> getAsJsonObj(JsonObject json, String key) {
        return Optional.fromNullable(json.get(key)).flatMap(new Function1<JsonElement, Optional<JsonObject>>() {
            @Override
            public Optional<JsonObject> call(JsonElement jsonElement) {
                // Returns absent for a primitive, an array or JSON null, so callers can branch
                // without catching exceptions.
                return jsonElement.isJsonObject() ? Optional.of(jsonElement.getAsJsonObject()) : Optional.<JsonObject>absent();
            }
        });
    }

    public static Optional<JsonArray> getAsJsonArray(JsonObject json, String key) {
        return Optional.fromNullable(json.get(key)).flatMap(new Function1<JsonElement, Optional<JsonArray>>() {
            @Override
            public Optional<JsonArray> call(JsonElement jsonElement) {
                // Like getAsJsonObj, returns absent unless the value really is an array.
                return jsonElement.isJsonArray() ? Optional.of(jsonElement.getAsJsonArray()) : Optional.<JsonArray>absent();
            }
        });
    }
}
