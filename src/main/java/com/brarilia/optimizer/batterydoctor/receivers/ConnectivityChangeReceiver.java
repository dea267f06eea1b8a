/*
 * Activates the profile for the current network on every connectivity broadcast, except one
 * flagged in AppPreferences.
 */
package com.brarilia.optimizer.batterydoctor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppPreferences;
import unnamed.ProfileManager;

/**
 * On a connectivity change activates the profile set for the connected Wi-Fi network. The sticky broadcast that
 * arrives on registering (WifiMonitoringService sets the flag just before) is skipped.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppPreferences.wasEventTriggeredByReceiver(context)) {
            // The flag is cleared here, so only one broadcast after it has been set is skipped.
            AppPreferences.setReceiverEventTriggered(context, false);
            return;
        }
        ProfileManager.activateProfileBasedOnNetwork(context);
    }
}
