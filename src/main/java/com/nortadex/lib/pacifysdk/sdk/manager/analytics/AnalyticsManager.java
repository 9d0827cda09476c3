package com.nortadex.lib.pacifysdk.sdk.manager.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Receives the SDK's analytics events. The analytics service is outside this build, so each event
 * is only logged.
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
