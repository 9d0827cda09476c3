/*
 * Tracks whether the device has a connected network and tells registered listeners when
 * connectivity changes. The constructor registers a broadcast receiver for connectivity-change
 * intents, and each broadcast triggers notifyListeners. notifyListeners asks the
 * ConnectivityManager for the current active network on each call and gives each listener a
 * NetworkStatus snapshot.
 */
package com.nortadex.pacify.framework.core.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public final class NetworkStatusManager {

    private final ConnectivityManager connectivityManager;

    /**
     * Mutated by add/remove/clear and read by broadcast callbacks. All of these are expected on
     * the thread that runs the receiver.
     */
    private final List<OnNetworkStatusChangeListener> listeners = new ArrayList<>();

    public NetworkStatusManager(Context context, ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;

        // Registration happens once, in the constructor, using the context passed in. Nothing here
        // unregisters the receiver.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifyListeners();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void addNetworkStatusChangeListener(OnNetworkStatusChangeListener listener) {
        // Adding a listener that is already registered, by equals, does nothing, so it is notified
        // only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeNetworkStatusChangeListener(OnNetworkStatusChangeListener listener) {
        listeners.remove(listener);
    }

    public void clearAllListeners() {
        listeners.clear();
    }

    private void notifyListeners() {
        // A listener can add or remove listeners from inside its callback, and iterating a copy
        // keeps that from disturbing the loop.
        List<OnNetworkStatusChangeListener> safeCopy = new ArrayList<>(listeners);
        for (OnNetworkStatusChangeListener listener : safeCopy) {
            // isOnline is queried again for each listener, so listeners in one round can see
            // different values if the network changes partway through.
            listener.onNetworkStatusChanged(new NetworkStatus(isOnline()));
        }
    }

    public NetworkInfo getActiveNetworkInfo() {
        return connectivityManager.getActiveNetworkInfo();
    }

    public boolean isOnline() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // No active network (null) counts as offline, and so does a network that exists but is not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isOffline() {
        return !isOnline();
    }

    /**
     * Immutable snapshot of availability, taken when a notification is sent.
     */
    public static final class NetworkStatus {
        private final boolean isNetworkAvailable;

        NetworkStatus(boolean isNetworkAvailable) {
            this.isNetworkAvailable = isNetworkAvailable;
        }

        public boolean isOnline() {
            return isNetworkAvailable;
        }

        public boolean isOffline() {
            return !isOnline();
        }

    }

    public interface OnNetworkStatusChangeListener {
        void onNetworkStatusChanged(NetworkStatus status);
    }
}
