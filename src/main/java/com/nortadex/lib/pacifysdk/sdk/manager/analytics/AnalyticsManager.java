package com.nortadex.lib.pacifysdk.sdk.manager.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which can't be had here: receives the SDK's analytics events
 * and only logs each one.
 */
public final class AnalyticsManager {

    private static final String TAG = "PacifyAnalytics";

    private final String packageName;

    public AnalyticsManager(Context context) {
        packageName = context.getPackageName();
    }

    public void reportEvent(PacifyAnalyticsEvent event) {
        Log.i(TAG, event.name() + " (" + packageName + ")");
    }
}
