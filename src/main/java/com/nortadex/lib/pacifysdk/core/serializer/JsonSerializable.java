package com.nortadex.lib.pacifysdk.core.serializer;

import com.google.gson.JsonObject;

/**
 * Implementations return a Gson JSON object describing themselves.
 */
public interface JsonSerializable {

    JsonObject toJson();

}
