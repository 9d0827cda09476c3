/*
 * Formats a one-line connection summary for video-call statistics from the given NetworkInfo, the
 * fixed version string and the device model.
 */
package com.nortadex.pacify.framework.core.model;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;

public final class DeviceInfo {

    private final NetworkInfo networkInfo;

    public DeviceInfo(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    /**
     * Wi-Fi reports "WiFi", mobile reports the radio subtype name (such as "LTE"), and any other
     * network type or a null NetworkInfo leaves the type empty.
     */
    public String videoCallConditionsAsString() {
        String connectionType = "";
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                connectionType = "WiFi";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                connectionType = networkInfo.getSubtypeName();
            }
        }
        String version = "1.0";
        // The default locale is used for formatting. The result looks like "CALL_STATS:
        // connectionType = WiFi, version = 1.0, device = <model>".
        return String.format(Locale.getDefault(), "CALL_STATS: connectionType = %s, version = %s, device = %s", connectionType, version, Build.MODEL);
    }
}
