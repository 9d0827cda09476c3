/*
 * Watches device connectivity and pushes the current online state to registered listeners. The
 * constructor registers a receiver for connectivity-change broadcasts straight away, so there is
 * no separate start call. Each broadcast re-reads the active network from the ConnectivityManager,
 * wraps the result in a NetworkStatus and hands it to every listener in the shared list. Listeners
 * added later only hear about broadcasts that arrive after they are added. getActiveNetworkInfo
 * also exposes the raw network details to callers.
 */
package com.nortadex.lib.pacifysdk.core.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public final class NetworkStatusMonitor {

    private final List<OnNetworkStatusChangeListener> listeners = new ArrayList<>();

    private final ConnectivityManager connectivityManager;

    public interface OnNetworkStatusChangeListener {

        void onNetworkStatusChanged(final NetworkStatus networkStatus);
    }

    public static final class NetworkStatus {

        private final boolean isNetworkAvailable;

        /**
         * Package-private, so only this package can create a status.
         */
        NetworkStatus(final boolean isNetworkAvailable) {
            this.isNetworkAvailable = isNetworkAvailable;
        }

        public boolean isOnline() {
            return isNetworkAvailable;
        }

        public boolean isOffline() {
            return !isOnline();
        }

    }

    public NetworkStatusMonitor(final Context appContext, final ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
        final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                // The intent's contents are ignored. The state is always re-read from the
                // ConnectivityManager.
                notifyListeners();
            }
        };
        // Registered without a Handler, so onReceive and every listener callback run on the app's
        // main thread.
        appContext.registerReceiver(broadcastReceiver, intentFilter);
    }

    public void addNetworkStatusChangeListener(final OnNetworkStatusChangeListener listener) {
        listeners.add(listener);
    }

    public void removeNetworkStatusChangeListener(final OnNetworkStatusChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        // Iterating a copy lets a listener add or remove listeners during its own callback without
        // disturbing this loop.
        List<OnNetworkStatusChangeListener> safeCopy = new ArrayList<>(listeners);
        for (OnNetworkStatusChangeListener listener : safeCopy) {
            // isOnline is queried again for each listener, so each one gets its own NetworkStatus
            // object.
            listener.onNetworkStatusChanged(new NetworkStatus(isOnline()));
        }
    }

    public NetworkInfo getActiveNetworkInfo() {
        return connectivityManager.getActiveNetworkInfo();
    }

    private boolean isOnline() {
        NetworkInfo activeNetwork = getActiveNetworkInfo();
        // A null active network, for example in airplane mode, counts as offline, as does a
        // network that exists but is not yet connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
