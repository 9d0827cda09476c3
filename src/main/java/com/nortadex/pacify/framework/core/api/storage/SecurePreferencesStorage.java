/*
 * Key-value storage over a private SharedPreferences file in which selected entries are
 * AES-encrypted. One AES key is generated, encrypted with an RSA key pair kept in the keystore
 * under a fixed alias, and stored Base64-encoded under a plain preference name. An encrypted entry
 * is stored under the AES encryption of the caller's key, with whitespace removed, and holds the
 * AES encryption of the value, so lookups match only if encrypting the same key gives the same
 * text each time. Failures in the encrypted methods are logged and turn into absent, false or no
 * write.
 */
package com.nortadex.pacify.framework.core.api.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.nortadex.pacify.framework.core.api.storage.helpers.AESHelper;
import com.nortadex.pacify.framework.core.api.storage.helpers.RSAHelper;
import com.nortadex.pacify.framework.core.func.Function1;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.serializer.JsonSerializable;

import java.util.Map;

public class SecurePreferencesStorage implements SecureKeyValueStorage {

  private static final String TAG = SecurePreferencesStorage.class.getSimpleName();

  private SharedPreferences prefs;
  private RSAHelper rsaHelper = new RSAHelper();
  private AESHelper aesHelper = new AESHelper();

  /**
   * Keystore alias of the RSA pair that wraps the AES key; both the constructor and the integrity
   * reset generate under this alias.
   */
  private static final String RSA_KEY_ALIAS = "PacifyKeyAlias";
  /**
   * Plain preference name holding the Base64 RSA-encrypted AES key; doesAESKeyExist looks only at
   * this entry.
   */
  private static final String ENCRYPTED_KEY = "Key";

  /**
   * The order matters: the RSA pair must exist before an AES key can be wrapped, and the integrity
   * check runs last to confirm the stored key can still be unwrapped. Exceptions are only logged,
   * so the object can be built without usable keys, and the encrypted methods then log and return
   * absent or skip the write.
   */
  public SecurePreferencesStorage(final Context context, final String preferencesFileName) {
    prefs = context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
    try {
      if (!rsaHelper.doesKeyPairExistInKeyStore(RSA_KEY_ALIAS)) {
        rsaHelper.generateAndSaveKeyPairInKeystore(RSA_KEY_ALIAS, false, context);
        Log.d(TAG, "new RSA keypair generated");
      } else {
        Log.d(TAG, "using exising RSA keypair");
      }

      // An existing key entry is kept as is, even when the RSA pair was just generated above and
      // cannot unwrap it; the integrity check that follows handles that case.
      if (!doesAESKeyExist()) {
        saveAESKey(aesHelper.generateKey());
      }

      ensureEncryptionKeysIntegrity(context);

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    }
  }

  /**
   * Tries to unwrap the AES key. On any failure it clears the whole preferences file, regenerates
   * the RSA pair and stores a new AES key. Every encrypted entry is lost, because both its name
   * and its value came from the old key.
   */
  private void ensureEncryptionKeysIntegrity(final Context context) {
    try {
      getAESKey();
    } catch (Exception e) {
      Log.e(TAG, "Error while checking AES key integrity. Could not decrypt AES key", e);
      try {
        // commit, not apply, so the file is empty before the new key is written into it.
        prefs.edit().clear().commit();
        rsaHelper.generateAndSaveKeyPairInKeystore(RSA_KEY_ALIAS, true, context);
        saveAESKey(aesHelper.generateKey());
      } catch (Exception ex) {
        Log.e(TAG, "Something really BAD happened - could not reset preferences and generate new encryption keys. " +
                "Caused by: ",
            ex);
      }
    }
  }

  /**
   * True when the key entry exists, without checking that it can be decrypted.
   */
  private Boolean doesAESKeyExist() {
    return getString(ENCRYPTED_KEY).isPresent();
  }

  private void saveAESKey(final byte[] aesKey) throws Exception {
    byte[] encryptedKey = rsaHelper.encryptWithKeyFromKeyStore(RSA_KEY_ALIAS, aesKey);
    String encryptedKeyB64 = Base64.encodeToString(encryptedKey, Base64.DEFAULT);
    saveString(ENCRYPTED_KEY, encryptedKeyB64);
  }

  /**
   * Unwraps the key on every call: read the Base64 string, decode it, then decrypt it through
   * rsaHelper under RSA_KEY_ALIAS. A missing entry throws, and every caller catches and logs that.
   */
  private byte[] getAESKey() throws Exception {
    if (!doesAESKeyExist()) {
      throw new Exception("AES key not found");
    }
    String encryptedKeyB64 = getString(ENCRYPTED_KEY).get();
    byte[] encryptedKey = Base64.decode(encryptedKeyB64, Base64.DEFAULT);
    return rsaHelper.decryptWithKeyFromKeyStore(RSA_KEY_ALIAS, encryptedKey);
  }

  /**
   * Gives the preference name for an encrypted entry. Whitespace is removed so any line breaks in
   * the helper's output do not end up in the name.
   */
  private String encryptKeyWithAes(final byte[] aesKey, final String key) throws Exception {
    return aesHelper.encrypt(aesKey, key).replaceAll("\\s+", "");
  }

  @Override
  public Optional<String> getStringAndDecrypt(final String key) {
    try {
      final byte[] aesKey = getAESKey();
      final String encryptedKey = encryptKeyWithAes(aesKey, key);
      // A missing entry stays absent, and a value that fails to decrypt is logged and returned as
      // absent rather than thrown.
      return getString(encryptedKey).flatMap(new Function1<String, Optional<String>>() {
        @Override
        public Optional<String> call(final String encryptedString) {
          try {
            return Optional.of(aesHelper.decrypt(aesKey, encryptedString));
          } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return Optional.absent();
          }
        }
      });
    } catch (Exception e) {
      // Covers failures to unwrap the AES key or to derive the name.
      Log.e(TAG, e.getMessage());
      return Optional.absent();
    }
  }

  @Override
  public void saveStringAndEncrypt(final String key, final String value) {
    try {
      final byte[] aesKey = getAESKey();
      final String encryptedKey = encryptKeyWithAes(aesKey, key);
      // The value keeps its whitespace, unlike the name, and decrypt later receives it exactly as
      // stored.
      final String encryptedValue = aesHelper.encrypt(aesKey, value);
      saveString(encryptedKey, encryptedValue);
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    }
  }

  @Override
  public Optional<JsonObject> getJsonObjectAndDecrypt(final String key) {
    return getStringAndDecrypt(key).flatMap(new Function1<String, Optional<JsonObject>>() {
      @Override
      public Optional<JsonObject> call(final String jsonAsString) {
        try {
          // Decrypted text that fails to parse with JsonSyntaxException reads as absent.
          return Optional.of(new JsonParser().parse(jsonAsString).getAsJsonObject());
        } catch (JsonSyntaxException e) {
          return Optional.absent();
        }
      }
    });
  }

  @Override
  public void saveJsonAndEncrypt(final String key, final JsonSerializable serializable) {
    // Stored as the JSON string; getJsonObjectAndDecrypt reverses this by parsing the decrypted
    // text.
    saveStringAndEncrypt(key, serializable.toJson().toString());
  }

  @Override
  public Optional<Boolean> getBooleanAndDecrypt(final String key) {
    return getStringAndDecrypt(key).flatMap(new Function1<String, Optional<Boolean>>() {
      @Override
      public Optional<Boolean> call(final String booleanAsString) {
        // parseBoolean returns true only for "true", ignoring case, so any other decrypted text,
        // such as "yes", reads as false rather than absent.
        return Optional.of(Boolean.parseBoolean(booleanAsString));
      }
    });
  }

  @Override
  public void saveBooleanAndEncrypt(final String key, final boolean value) {
    saveStringAndEncrypt(key, Boolean.toString(value));
  }

  @Override
  public boolean containsEncrypted(final String key) {
    try {
      final byte[] aesKey = getAESKey();
      final String encryptedKey = encryptKeyWithAes(aesKey, key);
      // Checks only the derived name, so it reports presence without decrypting the value.
      return contains(encryptedKey);
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      return false;
    }
  }

  @Override
  public void removeEncrypted(final String key) {
    try {
      final byte[] aesKey = getAESKey();
      final String encryptedKey = encryptKeyWithAes(aesKey, key);
      // Removal uses the derived name; the plain key would not match the stored entry.
      remove(encryptedKey);
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    }
  }

  @Override
  public Optional<String> getString(final String key) {
    // The null default turns a missing key into absent; SharedPreferences throws
    // ClassCastException if the key holds another type.
    return Optional.fromNullable(prefs.getString(key, null));
  }

  @Override
  public Optional<Boolean> getBoolean(final String key) {
    // contains is checked first because the primitive getter needs a default; false is returned
    // only when it was actually stored.
    return prefs.contains(key)
        ? Optional.of(prefs.getBoolean(key, false))
        : Optional.<Boolean>absent();
  }

  @Override
  public Optional<Float> getFloat(final String key) {
    // Same pattern: the 0 default is never returned for a missing key.
    return prefs.contains(key)
        ? Optional.of(prefs.getFloat(key, 0))
        : Optional.<Float>absent();
  }

  @Override
  public Optional<Integer> getInt(final String key) {
    // Same pattern as getFloat.
    return prefs.contains(key)
        ? Optional.of(prefs.getInt(key, 0))
        : Optional.<Integer>absent();
  }

  @Override
  public Optional<JsonObject> getJsonObject(final String key) {
    // Same parsing as the encrypted variant but on the raw stored string; malformed JSON reads as
    // absent.
    return getString(key).flatMap(new Function1<String, Optional<JsonObject>>() {
      @Override
      public Optional<JsonObject> call(final String jsonAsString) {
        try {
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
    // commit writes synchronously; its success result is ignored, and the lint suppression covers
    // choosing commit over apply.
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
    // Stored unencrypted; getJsonObject parses it back.
    saveString(key, serializable.toJson().toString());
  }

  @Override
  public boolean contains(final String key) {
    return prefs.contains(key);
  }

  @Override
  @SuppressLint("ApplySharedPref")
  public void remove(final String key) {
    prefs.edit().remove(key).commit();
  }

  /**
   * Logs every entry as stored, so encrypted entries show their encrypted names and values and the
   * key entry shows its wrapped Base64 form.
   */
  public void logRawContent() {
    final Map<String, ?> allPrefs = prefs.getAll();
    for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
      Log.d(TAG, entry.getKey() + ":" + " " + entry.getValue().toString());
    }
  }
}
