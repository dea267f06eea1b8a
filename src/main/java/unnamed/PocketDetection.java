/*
 * Manages the pocket-detection feature: a stored on/off flag, checks for the proximity and gravity
 * sensors and for the overlay and write-settings permissions, and a start of the detection service
 * only when all three hold. It also classifies gravity readings into DeviceOrientation values,
 * records and tests the last screen-touch time, and schedules and cancels a reminder alarm. It
 * builds the reminder notification and reports enable and reminder events to analytics. The flag
 * and touch time live in preferences, so static and instance methods see the same values.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.brarilia.optimizer.base.AppClass;
import com.brarilia.optimizer.base.MainActivity;
import com.brarilia.optimizer.base.receivers.DismissNotificationReceiver;
import com.brarilia.optimizer.notification.NotificationAlarmReceiver;
import com.brarilia.optimizer.pocketdetection.services.PocketDetectionService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class PocketDetection {
  private static final String TAG = "aba";
  /**
   * Used for system services, preferences and resources; the keyguard manager below is fetched
   * from it lazily.
   */
  public Context context;
  private KeyguardManager keyguardManager;

  public PocketDetection(Context context) {
    this.context = context;
  }

  /**
   * Both overlay and write-settings permissions are required. Either one missing disables the feature.
   */
  public final boolean hasRequiredPermissions() {
    return PermissionUtils.canDrawOverlays(this.context) && PermissionUtils.canWriteSystemSettings(this.context);
  }

  /**
   * Starts the service only when the stored flag is on and both sensors and both permissions are
   * present. It does not set the flag itself, so setPocketDetectionEnabled(true) must come first
   * or this returns false.
   */
  public final boolean enablePocketDetection() {
    if (isPocketDetectionEnabled() && hasRequiredSensors() && hasRequiredPermissions()) {
      PocketDetectionService.ServiceController.start(context, null);
      return true;
    }
    return false;
  }

  /**
   * Only stores the flag; starting the service is left to enablePocketDetection.
   */
  public final void setPocketDetectionEnabled(boolean enabled) {
    SharedPrefsHelper.setBooleanPref(context, "key_pocket_detection_enabled", enabled);
  }

  public final boolean isPocketDetectionEnabled() {
    return SharedPrefsHelper.getBooleanPref(context, "key_pocket_detection_enabled", false);
  }

  /**
   * The timestamp must come from SystemClock.elapsedRealtime(), because wasScreenTouchedWithin
   * subtracts it from that clock.
   */
  public static void saveLatestTouchTime(final long touchTimestamp) {
    SharedPrefsHelper.setLongPref(AppClass.getContext(), "key_latest_touch_event", touchTimestamp);
  }

  public static boolean wasScreenTouchedWithin(final long durationInMs) {
    final boolean wasTouchedWithin;
    long lastTouchEvent = SharedPrefsHelper.getLongPref(AppClass.getContext(),
        "key_latest_touch_event");
    // Example: a last touch stored at 50000 ms with the clock now at 52500 ms gives 2500 ms. A
    // 3000 ms window then returns true, and a 2000 ms window returns false.
    long timeSinceLastTouch = SystemClock.elapsedRealtime() - lastTouchEvent;
    wasTouchedWithin = timeSinceLastTouch <= durationInMs;
    new StringBuilder("wasScreenTouched within the past ")
        .append(durationInMs)
        .append("ms? ")
        .append(wasTouchedWithin)
        .append("\nLast detected touch was in ")
        .append(timeSinceLastTouch)
        .append("ms");
    return wasTouchedWithin;
  }

  public final void scheduleFtuReminderNotification(final long showNotificationInMs) {
    // This is a wall-clock trigger for AlarmManager.RTC, which does not wake a sleeping device;
    // 3600000 ms, for example, schedules the reminder one hour from now.
    final long triggerTimeMillis = showNotificationInMs + System.currentTimeMillis();
    new StringBuilder("scheduleFtuReminderNotification to trigger on ")
        .append(new Date(triggerTimeMillis));
    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // set replaces any pending alarm with an equal PendingIntent, so scheduling twice keeps only
    // the latest time.
    mgr.set(AlarmManager.RTC, triggerTimeMillis, createReminderPendingIntent());
  }

  /**
   * This works because createReminderPendingIntent rebuilds an equal PendingIntent (same action,
   * receiver and request code 0), which AlarmManager matches to the scheduled one.
   */
  public final void cancelFtuReminderNotification() {
    ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(
        createReminderPendingIntent());
  }

  private PendingIntent createReminderPendingIntent() {
    final Intent reminderIntent = new Intent(
        "brarilia.action.SHOW_POCKET_REMINDER_NOTIF",
        null,
        context,
        NotificationAlarmReceiver.class);
    // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent instead of creating a second
    // one.
    return PendingIntent.getBroadcast(context, 0, reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * On API 26+ the "offers" channel is created first, because a notification for that channel
   * needs it to exist; recreating an existing channel keeps it. Tapping the notification opens
   * MainActivity with the reminder-source extra, dismissing it sends the dismiss broadcast, and
   * FLAG_AUTO_CANCEL removes it after a tap.
   */
  public final Notification createPocketNotification() {
    if (Build.VERSION.SDK_INT >= 26) {
      NotificationHelper notificationHelper = new NotificationHelper(this.context);
      String channelName = notificationHelper.context.getString(2131886486);
      NotificationChannel channel = new NotificationChannel("offers", channelName, NotificationManager.IMPORTANCE_LOW);
      channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      notificationHelper.notificationManager.createNotificationChannel(channel);
    }
    PendingIntent launchMain = PendingIntent.getActivity(context,
        0,
        new Intent(context, MainActivity.class).putExtra(
            "extra_source_pocket_reminder_notif",
            true), PendingIntent.FLAG_UPDATE_CURRENT);
    String title = context.getString(2131886399);
    String subTitle = context.getString(2131886968);
    Notifications.Builder builder = new Notifications.Builder(context, "offers").setTicker(title)
        .setSmallIcon(2131231081)
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
            2131689474))
        .setContentTitle(title)
        .setSubText(subTitle)
        .setStyle(new Notifications.ExpandedTextStyle().setBigText(subTitle));
    builder.contentIntent = launchMain;
    builder.notification.deleteIntent =
        DismissNotificationReceiver.createDismissIntent(context, 56300);
    builder.addFlag(Notification.FLAG_AUTO_CANCEL);
    // From API 26 the channel's low importance takes the place of this priority.
    if (Build.VERSION.SDK_INT >= 16) {
      builder.priority = NotificationCompat.PRIORITY_MAX;
    }
    if (Build.VERSION.SDK_INT >= 21) {
      builder.category = "recommendation";
      builder.visibility = NotificationCompat.VISIBILITY_PUBLIC;
    }
    return builder.build();
  }

  /**
   * Both sensors must exist; a null default sensor for either one makes the feature unavailable.
   */
  public final boolean hasRequiredSensors() {
    return hasSensor(Sensor.TYPE_PROXIMITY) && hasSensor(Sensor.TYPE_GRAVITY);
  }

  private boolean hasSensor(int type) {
    boolean hasSensor =
        ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(type)
            != null;
    new StringBuilder("hasSensor ").append(type).append("? ").append(hasSensor);
    return hasSensor;
  }

  /**
   * Classifies a gravity vector in m/s², testing the branches in order with the first match
   * winning. "Flat" needs |z| within 0.1 of standard gravity, that is, at least 9.70665. Example:
   * (7, 5, 3) is not flat, upright or sideways, its |z| is below 4.903325 (half of standard
   * gravity) and |x|+|y| = 12 lies inside 10–14. Then |x|>|y| with y ≥ 0 gives
   * LANDSCAPE_TILT_RIGHT. By contrast, (1, 5, 1) matches no branch and stays UNKNOWN.
   */
  public static DeviceOrientation getDeviceOrientation(float devPosX, float devPosY,
      float devPosZ) {
    DeviceOrientation orientation = DeviceOrientation.UNKNOWN;
    float xy = Math.abs(devPosX) + Math.abs(devPosY);
    // Lying flat: nearly all of the standard gravity acts on the z axis
    if (SensorManager.GRAVITY_EARTH - Math.abs(devPosZ) <= 0.1f) {
      orientation = devPosZ < 0.0f ? DeviceOrientation.FLAT_SCREEN_DOWN
          : DeviceOrientation.FLAT_SCREEN_UP;
    } else if (devPosY < -6.0f) {
      orientation = DeviceOrientation.VERTICALLY_OVERTURNED;
    } else if (devPosY > 9.0f) {
      orientation = DeviceOrientation.PORTRAIT_NO_TILT;
    } else if (Math.abs(devPosX) > 9.0f) {
      orientation = DeviceOrientation.LANDSCAPE_NO_TILT;
    } else if (Math.abs(devPosZ) < 4.903325f && xy > 10.0f && xy < 14.0f) {
      if (Math.abs(devPosX) > Math.abs(devPosY)) {
        orientation =
            devPosY < 0.0f ? DeviceOrientation.LANDSCAPE_TILT_LEFT
                : DeviceOrientation.LANDSCAPE_TILT_RIGHT;
      } else {
        orientation =
            devPosX < 0.0f ? DeviceOrientation.PORTRAIT_TILT_RIGHT
                : DeviceOrientation.PORTRAIT_TILT_LEFT;
      }
    } else if (devPosZ > 2.0f) {
      orientation =
          Math.abs(devPosX) < Math.abs(devPosY) ? DeviceOrientation.PORTRAIT_TILT_SCREEN_UP
              : DeviceOrientation.LANDSCAPE_TILT_SCREEN_UP;
    } else if (devPosZ < -2.0f) {
      orientation =
          Math.abs(devPosX) < Math.abs(devPosY) ? DeviceOrientation.PORTRAIT_TILT_SCREEN_DOWN
              : DeviceOrientation.LANDSCAPE_TILT_SCREEN_DOWN;
    }
    // Writes the reading into the shared enum constant, replacing whatever an earlier call stored
    // there.
    orientation.x = devPosX;
    orientation.y = devPosY;
    orientation.z = devPosZ;
    new StringBuilder("getDeviceOrientation ").append(orientation)
        .append(" (x: ")
        .append(devPosX)
        .append(", y: ")
        .append(devPosY)
        .append(", z: ")
        .append(devPosZ)
        .append(")");
    return orientation;
  }

  /**
   * Caches the keyguard manager on first use and returns true while the lock screen restricts
   * input.
   */
  public final boolean isKeyguardRestricted() {
    if (keyguardManager == null) {
      keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }
    return keyguardManager.inKeyguardRestrictedInputMode();
  }

  /**
   * Converts via Float.toString so the printed decimal digits get rounded, not the binary value.
   * For example, 2.45f becomes "2.45", which HALF_UP rounds to 2.5, whereas new BigDecimal(2.45f)
   * lies slightly below 2.45 and would round to 2.4. NaN and infinities give an unparseable string
   * and return 0.
   */
  public static float roundToOneDecimal(float number) {
    float result = 0f;
    try {
      result = new BigDecimal(Float.toString(number)).setScale(1, RoundingMode.HALF_UP).floatValue();
    } catch (NumberFormatException e) {
    }
    return result;
  }

  /**
   * Logged as a feature-activation event whose section names the new state.
   */
  public static void trackPocketEnabled(boolean enabled, String source) {
    new StringBuilder("trackPocketEnabled enabled: ").append(enabled)
        .append(", source: ")
        .append(source);
    EventProperties params = new EventProperties();
    params.putString("Section", enabled ? "Gesture Enabled" : "Gesture Disabled");
    params.putString("Source", source);
    Analytics.trackEventWithParams(AnalyticsEvents.featureActivation, params);
  }

  /**
   * true reports the reminder as opened, false as dismissed.
   */
  public static void trackReminderAction(boolean show) {
    EventProperties params = new EventProperties();
    params.putString("Section", "Gesture Reminder Action");
    params.putString("Action", show ? "Opened" : "Dismissed");
    Analytics.trackEventWithParams(AnalyticsEvents.notification, params);
  }
}
