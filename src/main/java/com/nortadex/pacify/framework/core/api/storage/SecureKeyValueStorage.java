/*
 * Adds encrypted variants for string, JSON and boolean entries. Encrypted entries are checked and
 * removed through containsEncrypted and removeEncrypted rather than the plain contains and remove.
 */
package com.nortadex.pacify.framework.core.api.storage;

import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.serializer.JsonSerializable;

public interface SecureKeyValueStorage extends KeyValueStorage {

  Optional<String> getStringAndDecrypt(String key);
  void saveStringAndEncrypt(String key, String value);

  Optional<JsonObject> getJsonObjectAndDecrypt(String key);
  void saveJsonAndEncrypt(String key, JsonSerializable serializable);

  Optional<Boolean> getBooleanAndDecrypt(String key);
  void saveBooleanAndEncrypt(String key, boolean value);

  boolean containsEncrypted(String key);
  void removeEncrypted(String key);
}
