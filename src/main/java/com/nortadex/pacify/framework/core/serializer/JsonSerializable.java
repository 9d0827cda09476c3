/*
 * Defines something that can give itself as a Gson JsonObject; Just wraps an existing object.
 */
package com.nortadex.pacify.framework.core.serializer;

import com.google.gson.JsonObject;

public interface JsonSerializable {

    JsonObject toJson();

    /**
     * Serializes to the JSON object it was given.
     */
    final class Just implements JsonSerializable {

        private final JsonObject json;

        public Just(JsonObject json) {
            this.json = json;
        }

        @Override
        public JsonObject toJson() {
            // Hands back the held object itself, so a caller's changes show in later calls.
            return json;
        }
    }

}
