/*
 * Plain, unencrypted key-value storage over a private SharedPreferences file, matching the
 * non-encrypted methods of SecurePreferencesStorage. Missing keys read as absent, and primitive
 * getters check contains first so their defaults are never returned as values. JSON is stored as
 * its string form and parsed back into a JsonObject, and each write or removal is committed
 * synchronously.
 */
package com.nortadex.pacify.framework.core.api.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.nortadex.pacify.framework.core.func.Function1;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.serializer.JsonSerializable;

public final class SharedPreferencesStorage implements KeyValueStorage {

  /**
   * Set once in the constructor; the class holds no other state.
   */
  private final SharedPreferences prefs;

  public SharedPreferencesStorage(final Context context, final String preferencesFileName) {
    prefs = context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
  }

  @Override
  public Optional<String> getString(final String key) {
    // The null default turns a missing key into absent.
    return Optional.fromNullable(prefs.getString(key, null));
  }

  @Override
  public Optional<Boolean> getBoolean(final String key) {
    // contains is checked first so the false default is never mistaken for a stored value.
    return prefs.contains(key)
        ? Optional.of(prefs.getBoolean(key, false))
        : Optional.<Boolean>absent();
  }

  @Override
  public Optional<Float> getFloat(final String key) {
    return prefs.contains(key)
        ? Optional.of(prefs.getFloat(key, 0))
        : Optional.<Float>absent();
  }

  @Override
  public Optional<Integer> getInt(final String key) {
    return prefs.contains(key)
        ? Optional.of(prefs.getInt(key, 0))
        : Optional.<Integer>absent();
  }

  @Override
  public Optional<JsonObject> getJsonObject(final String key) {
    return getString(key).flatMap(new Function1<String, Optional<JsonObject>>() {
      @Override
      public Optional<JsonObject> call(final String jsonAsString) {
        try {
          // Malformed JSON is returned as absent instead of thrown.
          return Optional.of(new JsonParser().parse(jsonAsString).getAsJsonObject());
        } catch (JsonSyntaxException e) {
          return Optional.absent();
        }
      }
    });
  }

  @Override
  @SuppressLint("ApplySharedPref")
  public void saveString(final String key, final String value) {
    // commit blocks until the write finishes, so later reads see the new value.
    prefs.edit().putString(key, value).commit();
  }

  @Override
  @SuppressLint("ApplySharedPref")
  public void saveBoolean(final String key, final boolean value) {
    prefs.edit().putBoolean(key, value).commit();
  }

  @Override
  @SuppressLint("ApplySharedPref")
  public void saveFloat(final String key, final float value) {
    prefs.edit().putFloat(key, value).commit();
  }

  @Override
  @SuppressLint("ApplySharedPref")
  public void saveInt(final String key, final int value) {
    prefs.edit().putInt(key, value).commit();
  }

  @Override
  public void saveJson(final String key, final JsonSerializable serializable) {
    // Writes the JSON text unencrypted; getJsonObject parses it back.
    saveString(key, serializable.toJson().toString());
  }

  @Override
  public boolean contains(final String key) {
    return prefs.contains(key);
  }

  @Override
  @SuppressLint("ApplySharedPref")
  public void remove(final String key) {
    // Removing a key that is not present leaves the file unchanged.
    prefs.edit().remove(key).commit();
  }
}
