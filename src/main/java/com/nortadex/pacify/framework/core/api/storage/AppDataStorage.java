/*
 * Application-level storage on top of SecurePreferencesStorage. It keeps the selected language as
 * a plain string entry and the persisted HTTP requests queue as an encrypted JSON entry. Language
 * calls use the parent's plain getters and setters, while queue calls go through the AES-encrypted
 * key and value path.
 */
package com.nortadex.pacify.framework.core.api.storage;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.serializer.JsonSerializable;

public class AppDataStorage extends SecurePreferencesStorage {

  private static final String TAG = AppDataStorage.class.getSimpleName();

  /**
   * Only ever passed to the encrypted methods, so the preference file holds it under an
   * AES-encrypted form of this name rather than the name itself.
   */
  private static final String REQUESTS_QUEUE_KEY = "REQUESTS_QUEUE";

  /**
   * Stored as a plain preference name and plain value.
   */
  private static final String SELECTED_LANG_KEY = "SELECTED_LANG";

  public AppDataStorage(final Context context, final String preferencesFileName) {
    super(context, preferencesFileName);
  }

  //region Language

  public Optional<String> getLanguage() {
    return getString(SELECTED_LANG_KEY);
  }

  public void saveLanguage(final String language) {
    saveString(SELECTED_LANG_KEY, language);
  }

  //endregion

  //region Requests Queue

  public Optional<JsonObject> getRequestsQueue() {
    return getJsonObjectAndDecrypt(REQUESTS_QUEUE_KEY);
  }

  public void saveRequestsQueue(final JsonSerializable requestsQueue) {
    saveJsonAndEncrypt(REQUESTS_QUEUE_KEY, requestsQueue);
  }

  public void clearRequestQueue() {
    removeEncrypted(REQUESTS_QUEUE_KEY);
  }

  //endregion

  //region Logging

  public void logContent() {
    // Concatenates the Optional objects themselves, so the log shows their string form rather than
    // unwrapped values; reading the queue decrypts it first.
    Log.d(TAG, SELECTED_LANG_KEY + ":" + " " + getLanguage());
    Log.d(TAG, REQUESTS_QUEUE_KEY + ":" + " " + getRequestsQueue().toString());
  }

  //endregion
}
