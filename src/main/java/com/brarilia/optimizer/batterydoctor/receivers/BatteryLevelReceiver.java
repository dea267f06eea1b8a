/*
 * Switches profiles on the platform's battery-low and battery-okay broadcasts. Between the two,
 * the id of the replaced profile is kept in AppPreferences, where -1 means there is nothing to
 * restore.
 */
package com.brarilia.optimizer.batterydoctor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarilia.optimizer.batterydoctor.model.ProfileInfo;

import unnamed.AppPreferences;
import unnamed.BatteryUtils;
import unnamed.ProfileDao;
import unnamed.ProfileManager;

/**
 * At low battery activates the profile set to start at the low-battery level, remembering the profile it replaced;
 * when the battery is okay again that profile comes back.
 */
public class BatteryLevelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
            ProfileInfo profile = ProfileDao.findByBatteryPercent(BatteryUtils.getLowBatteryThreshold());
            // Nothing is saved when no profile matches the threshold or the matching one is
            // already active. So a repeated low broadcast cannot overwrite the saved id with the
            // low-battery profile's own id.
            if (profile != null && !ProfileManager.isCurrentProfile(profile)) {
                AppPreferences.setProfileIdBeforeLowBattery(context, ProfileManager.getCurrentProfileId());
                ProfileManager.reportProfileActivation(profile, "Battery Level Receiver");
                ProfileManager.activateProfile(profile);
            }
        } else if (Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())) {
            int previousId = AppPreferences.getProfileIdBeforeLowBattery(context);
            if (previousId != -1) {
                ProfileManager.activateProfile(ProfileDao.findById(previousId));
                // Reset to -1 so that a later okay broadcast does not activate the same profile
                // again.
                AppPreferences.setProfileIdBeforeLowBattery(context, -1);
            }
        }
    }
}
