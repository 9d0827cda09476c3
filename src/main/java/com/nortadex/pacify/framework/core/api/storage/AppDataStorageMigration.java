/*
 * One-time move of the selected language and the HTTP requests queue from a legacy plain
 * SharedPreferences file into AppDataStorage. A completion flag kept in the new storage makes
 * later calls return early. Each legacy key is removed after its value is copied, and the flag is
 * written only after both steps have run. The queue is rebuilt through HttpRequestsQueue with the
 * given Gson and persisted into the new storage, which encrypts it.
 */
package com.nortadex.pacify.framework.core.api.storage;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.api.rest.queue.HttpRequestsQueue;
import com.nortadex.pacify.framework.core.func.Optional;

public class AppDataStorageMigration {

  /**
   * Written with the plain saveBoolean into the new storage, not the legacy file, so removing
   * legacy keys does not affect it.
   */
  private static final String MIGRATION_COMPLETED_KEY = "APP_DATA_STORAGE_MIGRATION_COMPLETED";

  private static final String LEGACY_SELECTED_LANG_KEY = "SELECTED_LANG_KEY";
  private static final String LEGACY_REQUESTS_QUEUE_KEY = "com.nortadex.pacify.framework.core.api.rest.queue" +
      ".HttpRequestsQueue.PERSISTED_HTTP_REQUESTS_QUEUE_KEY";

  private AppDataStorage dataStorage;

  protected SharedPreferencesStorage legacyPrefs;

  protected Gson gson;

  public AppDataStorageMigration(
      final Context context,
      final String legacyPreferencesFileName,
      final AppDataStorage dataStorage,
      final Gson gson
  ) {
    this.dataStorage = dataStorage;
    this.legacyPrefs = new SharedPreferencesStorage(
        context,
        legacyPreferencesFileName
    );
    this.gson = gson;
  }

  protected boolean isMigrationCompleted() {
    // A missing flag reads as false, so storage without the flag runs the migration.
    return dataStorage.getBoolean(MIGRATION_COMPLETED_KEY).or(false);
  }

  public void startMigrationIfNecessary() {
    if (isMigrationCompleted()) {
      Log.d(AppDataStorageMigration.class.getSimpleName(), "Migration not necessary");
      return;
    }

    Log.d(AppDataStorageMigration.class.getSimpleName(), "Starting Migration");

    Optional<String> lang = legacyPrefs.getString(LEGACY_SELECTED_LANG_KEY);

    if (lang.isPresent()) {
      dataStorage.saveLanguage(lang.get());
    }
    // Removed whether or not a value existed, so the key is gone from the legacy file either way.
    legacyPrefs.remove(LEGACY_SELECTED_LANG_KEY);

    Optional<JsonObject> requestsQueueJson = legacyPrefs.getJsonObject(LEGACY_REQUESTS_QUEUE_KEY);

    // The Optional is passed as is, so this step runs whether the legacy queue entry was present,
    // absent or unparsable.
    HttpRequestsQueue queue = HttpRequestsQueue.loadFromJson(requestsQueueJson, gson);
    queue.persist(dataStorage);
    legacyPrefs.remove(LEGACY_REQUESTS_QUEUE_KEY);

    // Set last, so an exception thrown by an earlier step leaves the flag unset and the next call
    // runs the migration again.
    dataStorage.saveBoolean(MIGRATION_COMPLETED_KEY, true);
  }
}
