/*
 * Contract for a typed key-value store. Getters return Optional so a missing key reads as absent
 * instead of a default value, and JSON is written from a JsonSerializable and read back as a
 * JsonObject.
 */
package com.nortadex.pacify.framework.core.api.storage;

import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.serializer.JsonSerializable;

public interface KeyValueStorage {

  Optional<String> getString(String key);
  Optional<Boolean> getBoolean(String key);
  Optional<Float> getFloat(String key);
  Optional<Integer> getInt(String key);
  Optional<JsonObject> getJsonObject(String key);

  void saveString(String key, String value);
  void saveBoolean(String key, boolean value);
  void saveFloat(String key, float value);
  void saveInt(String key, int value);
  void saveJson(String key, JsonSerializable serializable);

  boolean contains(String key);
  void remove(String key);
}
