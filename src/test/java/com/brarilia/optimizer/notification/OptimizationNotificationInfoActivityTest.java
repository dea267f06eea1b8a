/*
 * Turns on pocket detection and boost-on-sleep, then follows the notification's content intent to
 * the info activity. During setup, that activity shows a dialog with one row per enabled feature.
 * The dialog's positive button disables every feature, stops their services, and leaves
 * AutoOptimizer reporting disabled.
 */
package com.brarilia.optimizer.notification;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.base.services.BoostOnSleepService;
import com.brarilia.optimizer.notification.activities.OptimizationNotificationInfoActivity;
import com.brarilia.optimizer.pocketdetection.services.PocketDetectionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

import unnamed.AutoOptimizer;
import unnamed.PocketDetection;
import unnamed.PreferenceDefaults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptimizationNotificationInfoActivityTest {

    @Test
    public void theNotificationOpensTheListOfEnabledFeaturesAndDisableTurnsThemOff() {
        Application app = RuntimeEnvironment.getApplication();
        new PocketDetection(app).setPocketDetectionEnabled(true);
        PreferenceDefaults.setPreference(app, "pref_onsleep_clean_enabled", true);

        // The notification is built directly. Its tap target is read from the intent saved in the
        // PendingIntent.
        Intent tap = shadowOf(new AutoOptimizer(app).buildNotification().contentIntent).getSavedIntent();
        assertEquals(OptimizationNotificationInfoActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(OptimizationNotificationInfoActivity.class, tap).setup();
        // The dialog is the one the activity showed during setup.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layoutGesture).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layoutBoostOnSleep).getVisibility());
        // Wi-Fi profile activation was never enabled, so its row is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.layoutWifiProfileActivation).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Stopping the features runs queued main-looper work that must be drained before checking.
        shadowOf(Looper.getMainLooper()).idle();

        Set<String> stopped = new HashSet<>();
        // Drains every stopped-service intent into a set, because the order of the two stops is
        // not asserted.
        for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(stop.getComponent().getClassName());
        }
        assertTrue(stopped.contains(PocketDetectionService.class.getName()));
        assertTrue(stopped.contains(BoostOnSleepService.class.getName()));
        assertFalse(new PocketDetection(app).isPocketDetectionEnabled());
        assertFalse(PreferenceDefaults.getPreference(app, "pref_onsleep_clean_enabled"));
        assertFalse(new AutoOptimizer(app).isEnabled());
    }
}
