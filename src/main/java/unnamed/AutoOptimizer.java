/*
 * Builds the ongoing, minimum-priority notification and switches its preference on or off.
 * buildNotification first creates the channel on Android O and later, where a notification on a
 * missing channel is not shown. Its content opens an info screen, and while pocket detection is
 * on, two actions open the pocket info screen. optimize and disableNotification start or stop the
 * boost on sleep through OptimizationPreferences.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.notification.activities.OptimizationNotificationInfoActivity;
import com.brarilia.optimizer.pocketdetection.activities.PocketNotificationInfoActivity;

/**
 * The optimization notification shown by the foreground services (gesture, boost on sleep,
 * battery and Wi-Fi profile activation), and the start of the background features.
 */
public class AutoOptimizer {
    /**
     * Public so that callers post this notification under one id; posting again with the same id
     * replaces the earlier notification.
     */
    public static final int NOTIFICATION_ID = 21;
    /**
     * The channel is created and the builder is set up under this same id, so the two must match.
     */
    private static final String CHANNEL_ID = "optimization";
    private static final String PREF_ENABLED = "pref_optimization_notification_enabled";

    private final Context context;

    public AutoOptimizer(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        return PreferenceDefaults.getPreference(context, PREF_ENABLED);
    }

    /**
     * A tap opens the screen that explains the notification and can turn it off.
     */
    public Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name, so it is harmless for
            // this to run on every build.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.optimization_notification_channel), NotificationManager.IMPORTANCE_MIN);
            new NotificationHelper(context).notificationManager.createNotificationChannel(channel);
        }
        PendingIntent info = PendingIntent.getActivity(context, 0, new Intent(context, OptimizationNotificationInfoActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // setOngoing stops the user from swiping the notification away. PRIORITY_MIN does the job
        // of the channel's IMPORTANCE_MIN on devices before O.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setContentTitle(context.getString(R.string.optimization_notification_title))
                .setContentText(context.getString(R.string.optimization_notification_text))
                .setContentIntent(info)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN);
        // while the gesture is on, its actions open the gesture's info dialog, as info or as "disable"
        if (new PocketDetection(context).isPocketDetectionEnabled()) {
            builder.addAction(0, context.getString(R.string.pocket_notif_action_info), pocketInfo(true))
                    .addAction(0, context.getString(R.string.disable), pocketInfo(false));
        }
        return builder.build();
    }

    private PendingIntent pocketInfo(boolean positive) {
        Intent intent = new Intent(context, PocketNotificationInfoActivity.class)
                .putExtra("extra_pocket_notif_action_positive", positive);
        // Request codes 1 and 2 keep the two actions' pending intents apart. With one code,
        // FLAG_UPDATE_CURRENT would make both carry the last extra.
        return PendingIntent.getActivity(context, positive ? 1 : 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Starts the boost on sleep when it is switched on; the service stops itself otherwise.
     */
    public void optimize() {
        if (PreferenceDefaults.getPreference(context, "pref_onsleep_clean_enabled")) {
            OptimizationPreferences.updateAutomaticOptimizerStatus(context, true);
        }
    }

    /**
     * Turns the notification off; with stopOptimizer the boost on sleep stops too.
     */
    public void disableNotification(String section, boolean stopOptimizer) {
        PreferenceDefaults.setPreference(context, PREF_ENABLED, false);
        Analytics.trackSettingChanged("Optimization Notification", false, section);
        if (stopOptimizer) {
            OptimizationPreferences.updateAutomaticOptimizerStatus(context, false);
        }
    }

    /**
     * A feature that runs in the background needs the notification: it is turned on again.
     */
    public static void onFeatureEnabled(AutoOptimizer optimizer, String section) {
        // Only a change from off to on is written and tracked, so repeated calls send no extra
        // analytics event.
        if (!optimizer.isEnabled()) {
            PreferenceDefaults.setPreference(optimizer.context, PREF_ENABLED, true);
            Analytics.trackSettingChanged("Optimization Notification", true, section);
        }
    }
}
