/*
 * Robolectric tests that drive the pocket-detection screens through their user paths: the black
 * screen, the settings toggle, the intro reached from the dashboard, the notification's info
 * dialog and the reminder alarm. setUp runs before every test and prepares the shared Application.
 * It registers proximity and gravity sensors, grants overlay and write-settings permission and
 * drains the main looper. Each test then builds real activities, clicks views or posts events, and
 * reads the shadows to see which services and activities were started or stopped and which
 * settings, alarms, notifications, toasts and dialogs resulted. Time only moves when idle is
 * called, so any work posted with a delay runs at those points.
 */
package com.brarilia.optimizer.pocketdetection;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.base.MainActivity;
import com.brarilia.optimizer.base.receivers.DismissNotificationReceiver;
import com.brarilia.optimizer.pocketdetection.activities.PocketFtuActivity;
import com.brarilia.optimizer.pocketdetection.activities.PocketNotificationInfoActivity;
import com.brarilia.optimizer.pocketdetection.activities.PocketSettingsActivity;
import com.brarilia.optimizer.pocketdetection.activities.TriggerScreenOffActivity;
import com.brarilia.optimizer.pocketdetection.services.PocketDetectionService;

import org.junit.Before;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;

import de.greenrobot.event.EventBus;
import unnamed.AppPreferences;
import unnamed.AutoOptimizer;
import unnamed.PocketDetection;
import unnamed.TouchEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Config annotation installs DecodedMovie for every test in this class, so each Movie the app
 * builds gets that shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PocketScreensTest.DecodedMovie.class)
public class PocketScreensTest {
    /** Robolectric has no Movie: the intro's GIF pages get a still movie of the GIF's picture. */
    @Implements(Movie.class)
    public static class DecodedMovie {
        /**
         * This stays null until decodeStream sets it, and width, height and draw read it without a
         * check, so only movies made by decodeStream are usable.
         */
        private Bitmap picture;

        @Implementation
        protected static Movie decodeStream(InputStream stream) {
            // Movie has no public constructor, so the hidden one taking a long is called
            // reflectively, giving a real Movie whose shadow can then be extracted and filled.
            Movie movie = ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
            ((DecodedMovie) Shadow.extract(movie)).picture = BitmapFactory.decodeStream(stream);
            return movie;
        }

        @Implementation
        protected int width() {
            // The movie reports the decoded bitmap's own size, so views that measure the movie lay
            // out at the GIF's real dimensions.
            return picture.getWidth();
        }

        @Implementation
        protected int height() {
            return picture.getHeight();
        }

        @Implementation
        protected void draw(Canvas canvas, float x, float y) {
            // Every draw paints the same bitmap at the given offset with no Paint, whatever time
            // the caller has set.
            canvas.drawBitmap(picture, x, y, null);
        }
    }

    /**
     * This is reassigned in setUp before each test, and every helper and test reads the
     * application from here.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Code that looks up a proximity or gravity sensor finds one on the shadow SensorManager,
        // as it would on a device that has them.
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        ShadowSettings.setCanDrawOverlays(true);
        // The default is allowed; tests that need the permission missing call allowWriteSettings
        // again with another mode.
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Advances the shadow clock ten seconds and runs every main-looper task due by then, so
        // each test starts with no leftover start-up work.
        idle(10000);
    }

    private void idle(long millis) {
        // Moves the shadow clock forward by millis and runs the main-looper tasks due by then;
        // idle(0) runs only the tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void allowWriteSettings(int mode) {
        // The mode is set for this app's own uid and package on the WRITE_SETTINGS op, so
        // MODE_ERRORED makes the app's permission check fail and MODE_ALLOWED makes it pass.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void theBlackScreenDimsThenSetsTheTimeoutToZeroAndATouchRestoresIt() {
        ContentResolver resolver = app.getContentResolver();
        // A non-zero timeout is stored first so the test can tell the later restore of 60000 apart
        // from the 0 the screen writes.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        // The dim period is set to 1000 ms, so idle(1000) below reaches exactly its end.
        Intent intent = new Intent(app, TriggerScreenOffActivity.class).putExtra("extra_dim_period_millis", 1000L);
        TriggerScreenOffActivity screen = Robolectric.buildActivity(TriggerScreenOffActivity.class, intent).setup().get();
        // During the dim period the window is half dimmed and no black window has been added yet.
        assertEquals(0.5f, screen.getWindow().getAttributes().dimAmount, 0f);

        idle(1000);
        ShadowWindowManagerImpl windows = Shadow.extract(screen.getWindowManager());
        // After the dim period an extra window with screenBrightness 0 is on screen and the system
        // timeout has been set to 0.
        assertTrue(windows.getViews().stream().anyMatch(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).screenBrightness == 0f));
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));

        // The touch reaches the screen through the default EventBus; it finishes, removes the
        // zero-brightness window and puts the saved 60000 back.
        EventBus.getDefault().post(new TouchEvent());
        assertTrue(screen.isFinishing());
        assertFalse(windows.getViews().stream().anyMatch(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).screenBrightness == 0f));
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }

    @Test
    public void theSettingsScreenAsksForWriteSettingsThenTurnsDetectionOn() {
        // Permission is denied first, so the toggle must send the user to the system page instead
        // of turning detection on.
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        PocketSettingsActivity screen = Robolectric.buildActivity(PocketSettingsActivity.class).setup().get();
        screen.findViewById(R.id.buttonTogglePocket).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        // The request code is checked because the screen's result handling is keyed to it.
        assertEquals(14, request.requestCode);

        // Permission is granted before the result is delivered, so the check the screen runs on
        // return sees it allowed, starts the service, stores the flag, shows the toast and
        // finishes.
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(PocketDetectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(new PocketDetection(app).isPocketDetectionEnabled());
        assertEquals(app.getString(R.string.pocket_detection_activated), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theDashboardOpensTheIntroWhosePositiveButtonTurnsDetectionOnThenTheSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity may start services during setup; clearing them makes getNextStartedService
        // below return the one the intro starts.
        shadowOf(app).clearStartedServices();
        main.findViewById(R.id.layout_lock_with_gestures).performClick();
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(PocketFtuActivity.class.getName(), intro.getComponent().getClassName());

        PocketFtuActivity ftu = Robolectric.buildActivity(PocketFtuActivity.class, intro).setup().get();
        // A reminder alarm is scheduled here only so the test can show that completing the intro
        // cancels it.
        new PocketDetection(ftu).scheduleFtuReminderNotification(60000);
        ((ViewPager) ftu.findViewById(R.id.ftuViewPager)).setCurrentItem(2);
        // The button row is visible once the pager is on page index 2.
        assertEquals(View.VISIBLE, ftu.findViewById(R.id.ftuButtonsLayout).getVisibility());
        ftu.findViewById(R.id.ftuPositiveButton).performClick();

        assertEquals(PocketDetectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(AppPreferences.isPocketFtuCompleted(app));
        // No alarm is left, so the reminder scheduled above was cancelled by the positive button.
        assertTrue(shadowOf(ftu.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Dismissing the dialog posts work; idle(0) runs it, and that work starts MainActivity
        // from the intro.
        idle(0);
        assertEquals(MainActivity.class.getName(), shadowOf(ftu).getNextStartedActivity().getComponent().getClassName());

        // With the intro marked completed, the same dashboard tile now opens the settings screen
        // instead of the intro.
        main.findViewById(R.id.layout_lock_with_gestures).performClick();
        assertEquals(PocketSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theGestureNotificationsInfoActionOpensTheDialogThatDisablesDetection() {
        // Detection is switched on first so the effect of the disable button can be seen.
        new PocketDetection(app).setPocketDetectionEnabled(true);
        // getSavedIntent reads the Intent inside the first action's PendingIntent, which is the
        // Intent that opens the info screen.
        Intent intent = shadowOf(new AutoOptimizer(app).buildNotification().actions[0].actionIntent).getSavedIntent();
        PocketNotificationInfoActivity screen = Robolectric.buildActivity(PocketNotificationInfoActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.disable), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's handler may post its work, so the looper is drained before the state is
        // checked.
        idle(0);

        assertFalse(new PocketDetection(app).isPocketDetectionEnabled());
        assertEquals(PocketDetectionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theMainScreenSchedulesTheReminderWhoseNotificationReopensItOnTheIntro() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Building MainActivity alone schedules the reminder; the alarm is taken off the shadow's
        // list and fired by sending its PendingIntent.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        alarm.operation.send();
        // Running the looper lets the broadcast fired by the alarm be delivered, and its receiver
        // posts the notification.
        idle(0);

        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(86749);
        assertEquals("offers", reminder.getChannelId());
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Activities started by the first MainActivity are dropped, so the loop below only sees
        // those the tapped notification's launch starts.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        List<String> opened = new ArrayList<>();
        // The loop drains every started activity until the shadow returns null, because the intro
        // need not be the first one opened.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            opened.add(next.getComponent().getClassName());
        }
        assertTrue(opened.contains(PocketFtuActivity.class.getName()));
        // Swiping the notification away sends its delete intent to DismissNotificationReceiver.
        assertEquals(DismissNotificationReceiver.class.getName(),
                shadowOf(reminder.deleteIntent).getSavedIntent().getComponent().getClassName());
    }
}
