package com.nortadex.pacify.framework.core.ui;

/**
 * Told by the SDK's activity when the app comes to the foreground and goes to the background.
 */
public interface AppLifecycleStateAware {
    void onAppInForegroundState();

    void onAppInBackgroundState();
}
