/*
 * Tracks device connectivity and pushes changes to registered listeners. The constructor registers
 * a broadcast receiver for the platform connectivity-change action, and every broadcast runs
 * notifyListeners. That method asks the ConnectivityManager for the active network and hands each
 * listener a NetworkStatus snapshot. isOnline and isOffline give the same answer on demand, so
 * callers can poll instead of subscribing.
 */
package com.nortadex.pacify.framework.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public final class NetworkStatusMonitor {

  private final ConnectivityManager connectivityManager;
  /**
   * addNetworkStatusChangeListener rejects duplicates, so each listener is called at most once per
   * broadcast.
   */
  private final List<OnNetworkStatusChangeListener> listeners = new ArrayList<>();

  public NetworkStatusMonitor(Context context, ConnectivityManager connectivityManager) {
    this.connectivityManager = connectivityManager;
    context.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        notifyListeners();
      }
    }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  public void addNetworkStatusChangeListener(OnNetworkStatusChangeListener listener) {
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
    // Iterating a copy lets a listener add or remove listeners inside its own callback without
    // disturbing this loop. Each listener gets a new NetworkStatus built from a fresh isOnline
    // query.
    final List<OnNetworkStatusChangeListener> safeCopy = new ArrayList<>(listeners);
    for (OnNetworkStatusChangeListener listener : safeCopy) {
      listener.onNetworkStatusChanged(new NetworkStatus(isOnline()));
    }
  }

  public NetworkInfo getActiveNetworkInfo() {
    return connectivityManager.getActiveNetworkInfo();
  }

  public boolean isOnline() {
    NetworkInfo networkInfo = getActiveNetworkInfo();
    // With no active network the result is null, which counts as offline; a network that exists
    // but is not yet connected is offline too.
    return networkInfo != null && networkInfo.isConnected();
  }

  public boolean isOffline() {
    return !isOnline();
  }

  public interface OnNetworkStatusChangeListener {

    void onNetworkStatusChanged(NetworkStatus status);
  }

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

}
