/*
 * Turns a string-keyed map into a Gson JsonObject by writing it to a JSON string with the given
 * Gson and parsing that string back into a tree.
 */
package com.nortadex.pacify.framework.core.serializer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortadex.pacify.framework.core.func.Preconditions;

import java.util.Map;

public final class MapToJsonUsingGsonSerializer implements JsonSerializable {

    private final Gson gson;
    private final Map<String, Object> serializedData;

    public MapToJsonUsingGsonSerializer(Gson gson, Map<String, Object> serializedData) {
        this.gson = Preconditions.checkNotNull(gson);
        this.serializedData = Preconditions.checkNotNull(serializedData);
    }

    @Override
    public JsonObject toJson() {
        // Runs on every call, so the result reflects the map's contents at that time.
        return new JsonParser().parse(gson.toJson(serializedData)).getAsJsonObject();
    }
}
