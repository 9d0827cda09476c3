/*
 * Static helpers that read one named field of a Gson JsonObject and wrap it in an Optional. A
 * field that is not present gives an absent value via fromNullable. The scalar getters hand the
 * element straight to Gson's conversion. The object and array getters check the element's kind
 * first and return absent on a mismatch.
 */
package com.nortadex.lib.pacifysdk.core.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortadex.lib.pacifysdk.core.func.Function1;
import com.nortadex.lib.pacifysdk.core.func.Optional;

public final class JsonUtils {

    /**
     * Throwing here also stops instances from being made through reflection.
     */
    private JsonUtils() {
        throw new AssertionError("no instances");
    }

    /**
     * A present field is converted by Gson's getAsString, so any conversion failure comes from
     * Gson, not from an absent result.
     */
    public static Optional<String> getAsString(JsonObject jObj, String fieldName) {
        return Optional.fromNullable(jObj.get(fieldName))
                .map(new Function1<JsonElement, String>() {
                    @Override
                    public String call(JsonElement jsonElement) {
                        return jsonElement.getAsString();
                    }
                });
    }

    /**
     * Same pattern as getAsString; a non-numeric value is left to Gson's getAsInt to reject.
     */
    public static Optional<Integer> getAsInt(JsonObject jObj, String fieldName) {
        return Optional.fromNullable(jObj.get(fieldName))
                .map(new Function1<JsonElement, Integer>() {
                    @Override
                    public Integer call(JsonElement jsonElement) {
                        return jsonElement.getAsInt();
                    }
                });
    }

    public static Optional<Double> getAsDouble(JsonObject jObj, String fieldName) {
        return Optional.fromNullable(jObj.get(fieldName))
                .map(new Function1<JsonElement, Double>() {
                    @Override
                    public Double call(JsonElement jsonElement) {
                        return jsonElement.getAsDouble();
                    }
                });
    }

    /**
     * Uses flatMap so a field holding a primitive, array or null element becomes absent instead of
     * failing a cast.
     */
    public static Optional<JsonObject> getAsJsonObj(JsonObject jObj, String fieldName) {
        return Optional.fromNullable(jObj.get(fieldName))
                .flatMap(new Function1<JsonElement, Optional<JsonObject>>() {
                    @Override
                    public Optional<JsonObject> call(JsonElement jsonElement) {
                        return jsonElement.isJsonObject()
                                ? Optional.of(jsonElement.getAsJsonObject())
                                : Optional.<JsonObject>absent();
                    }
                });
    }

    /**
     * Mirror of getAsJsonObj for arrays: anything that is not a JSON array gives absent.
     */
    public static Optional<JsonArray> getAsJsonArray(JsonObject jObj, String fieldName) {
        return Optional.fromNullable(jObj.get(fieldName))
                .flatMap(new Function1<JsonElement, Optional<JsonArray>>() {
                    @Override
                    public Optional<JsonArray> call(JsonElement jsonElement) {
                        return jsonElement.isJsonArray()
                                ? Optional.of(jsonElement.getAsJsonArray())
                                : Optional.<JsonArray>absent();
                    }
                });
    }

}
