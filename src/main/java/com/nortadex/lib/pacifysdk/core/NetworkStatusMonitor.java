package com.nortadex.lib.pacifysdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class that handles network status changes and notifies registered listeners about it.
 */
public final class NetworkStatusMonitor {

    /**
     * Immutable snapshot of connectivity taken when listeners are notified; later changes do not
     * alter it.
     */
    public static final class NetworkStatus {
        private final boolean isNetworkAvailable;

        NetworkStatus(boolean isNetworkAvailable) {
            this.isNetworkAvailable = isNetworkAvailable;
        }

        /**
         * For more info {@see NetworkInfo#isConnected()}
         * @return {@code true} if the network is available, {@code false} otherwise
         */
        public boolean isOnline() {
            return isNetworkAvailable;
        }

        /**
         * Inverted {@link #isOnline()}
         * @return {@code true} if network is not available, {@code false} otherwise
         */
        public boolean isOffline() {
            return !isOnline();
        }
    }

    public interface OnNetworkStatusChangeListener {
        void onNetworkStatusChanged(NetworkStatus status);
    }

    private final ConnectivityManager connectivityManager;
    private final List<OnNetworkStatusChangeListener> listeners = new ArrayList<>();

    /**
     * Creates new instance of {@link NetworkStatusMonitor}.
     * @param context - context used to register event subscription.
     */
    public NetworkStatusMonitor(Context context, ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;

        // Every connectivity broadcast notifies listeners, whether or not the online state
        // actually changed, so listeners can receive the same status several times in a row.
        BroadcastReceiver connectionBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifyListeners();
            }
        };

        context.registerReceiver(connectionBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Adds subscription for network status change.
     * @param listener - listener to handle network status change
     */
    public void addNetworkStatusChangeListener(OnNetworkStatusChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes subscription from network status change
     * @param listener - listener to remove
     */
    public void removeNetworkStatusChangeListener(OnNetworkStatusChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        // Iterating over a copy lets a listener add or remove listeners from its own callback
        // without a ConcurrentModificationException; such changes apply from the next broadcast.
        List<OnNetworkStatusChangeListener> safeCopy = new ArrayList<>(listeners);
        for (OnNetworkStatusChangeListener listener : safeCopy) {
            // Connectivity is queried once per listener, so listeners in one pass can see
            // different values if the network changes mid-loop.
            listener.onNetworkStatusChanged(new NetworkStatus(isOnline()));
        }
    }

    /**
     * Returns network info of the currently active state.
     * @return {@link NetworkInfo} for currently active state.
     */
    public NetworkInfo getActiveNetworkInfo() {
        return connectivityManager.getActiveNetworkInfo();
    }

    private boolean isOnline() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
