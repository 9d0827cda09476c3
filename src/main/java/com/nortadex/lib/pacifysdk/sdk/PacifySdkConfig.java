/*
 * Holds the Android context, Gson instance and OkHttpClient for the SDK in final fields, created
 * through a nested builder. The builder fills in defaults as soon as it is made, so callers
 * override only what they need. Each build() copies the builder's current values into a new
 * config.
 */
package com.nortadex.lib.pacifysdk.sdk;

import android.content.Context;

import com.google.gson.Gson;
import com.nortadex.pacify.framework.core.model.TimeInterval;

import okhttp3.OkHttpClient;

public final class PacifySdkConfig {

    private final Context context;
    private final Gson gson;
    private final OkHttpClient httpClient;

    private PacifySdkConfig(Builder builder) {
        this.context = builder.context;
        this.gson = builder.gson;
        this.httpClient = builder.httpClient;
    }

    public Context getContext() {
        return context;
    }

    public Gson getGson() {
        return gson;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * The context can be passed only here, since the builder has no setter for it.
     */
    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {

        private final Context context;
        private Gson gson;
        private OkHttpClient httpClient;

        private Builder(Context context) {
            this.context = context;
            setDefaults();
        }

        private void setDefaults() {
            // These defaults are set before any setter can run, so a later gson() or httpClient()
            // call replaces them. The default client uses 20-second connect, write and read
            // timeouts.
            TimeInterval intervalTimeout = TimeInterval.ofSeconds(20L);
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(intervalTimeout.getValue(), intervalTimeout.getTimeUnit())
                    .writeTimeout(intervalTimeout.getValue(), intervalTimeout.getTimeUnit())
                    .readTimeout(intervalTimeout.getValue(), intervalTimeout.getTimeUnit())
                    .build();
            gson = new Gson();
        }

        public Builder gson(Gson val) {
            gson = val;
            return this;
        }

        public Builder httpClient(OkHttpClient val) {
            httpClient = val;
            return this;
        }

        public PacifySdkConfig build() {
            return new PacifySdkConfig(this);
        }
    }
}
