/*
 * Callback that ConnectivityChangeReceiver invokes when a broadcast finds a network available.
 */
package com.brivirel.ringtones.wallpapers.receiver;

public interface ConnectivityListener {
    void onNetworkConnected();
}
