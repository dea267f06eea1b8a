/*
 * Tests for PocketDetectionService driven by fake sensors and the paused main-looper clock. setUp
 * registers proximity (maximum range 5) and gravity sensors, grants the overlay and write-settings
 * permissions, moves the clock forward and enables detection. Each test sends a near proximity
 * reading first, then gravity readings spaced by idle(), and checks whether
 * TriggerScreenOffActivity was started and with which extras. The last-touch time recorded by the
 * service's overlay window affects the dim period.
 */
package com.brarilia.optimizer.pocketdetection;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;

import com.brarilia.optimizer.pocketdetection.activities.TriggerScreenOffActivity;
import com.brarilia.optimizer.pocketdetection.services.PocketDetectionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import unnamed.DeviceOrientation;
import unnamed.PocketDetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PocketDetectionServiceTest {
    private Application app;
    private SensorManager sensors;
    private Sensor proximity;
    private Sensor gravity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensors = app.getSystemService(SensorManager.class);
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a maximum range of 5, a reading of 0 is near and a reading of 5 is far, as the
        // re-arm step in the touch test uses.
        shadowOf(proximity).setMaximumRange(5f);
        gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(sensors).addSensor(proximity);
        shadowOf(sensors).addSensor(gravity);
        // The overlay permission lets the service add the touch window that the touch test pulls
        // from the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        // Grants the WRITE_SETTINGS app-op for this uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // the last-touch time starts at 0: move the clock past the touch windows
        idle(10000);
        new PocketDetection(app).setPocketDetectionEnabled(true);
    }

    private PocketDetectionService startService() {
        return Robolectric.buildService(PocketDetectionService.class).create().startCommand(0, 1).get();
    }

    private void send(Sensor sensor, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(System.nanoTime()).build(), sensor);
    }

    private void idle(long millis) {
        // Advances the looper clock and runs every task that falls due within the interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void nearAndStillStartsTheBlackScreenAndScreenOffPausesDetection() {
        PocketDetectionService service = startService();
        assertEquals(21, shadowOf(service).getLastForegroundNotificationId());

        // Timeline after near: gravity at 1100, 1200 and 2800 ms, all with the same vector. That
        // is enough to start the screen-off activity with a 1000 ms dim period and no touch check.
        send(proximity, 0f);
        idle(1100);
        send(gravity, 0.1f, 9.7f, 0.3f);
        idle(100);
        send(gravity, 0.1f, 9.7f, 0.3f);
        idle(1600);
        send(gravity, 0.1f, 9.7f, 0.3f);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TriggerScreenOffActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1000L, started.getLongExtra("extra_dim_period_millis", 0));
        assertFalse(started.getBooleanExtra("extra_check_touch_before_screen_dimmed", true));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        // Screen off unregisters the service's proximity listener, and screen on registers it
        // again.
        assertFalse(shadowOf(sensors).hasListener(service, proximity));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        assertTrue(shadowOf(sensors).hasListener(service, proximity));
    }

    @Test
    public void movementRestartsTheStillPeriodAndTheWindowEndsAfterFourSeconds() {
        startService();
        send(proximity, 0f);
        idle(1100);
        // Readings arrive at 1100 and 1200 ms with y 9.7. The vector then changes to y 9.0 at 2000
        // ms, and later readings at 2800, 3800 and 4500 ms keep it. No screen-off activity is
        // started.
        send(gravity, 0.1f, 9.7f, 0.3f);
        idle(100);
        send(gravity, 0.1f, 9.7f, 0.3f);
        idle(800);
        send(gravity, 0.1f, 9.0f, 0.3f);
        idle(800);
        send(gravity, 0.1f, 9.0f, 0.3f);
        idle(1000);
        send(gravity, 0.1f, 9.0f, 0.3f);
        idle(700);
        send(gravity, 0.1f, 9.0f, 0.3f);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aTouchWithinTheLast1300MsKeepsTheScreenOnFaceDown() {
        // With restricted input mode on, this path ends with a 700 ms dim period instead of the
        // 1000 ms seen in the first test.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        PocketDetectionService service = startService();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // The first window the service added is the touch overlay. An ACTION_OUTSIDE event on it
        // records a touch at the current clock.
        View touchOverlay = windows.getViews().get(0);
        touchOverlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));

        send(proximity, 0f);
        send(gravity, 0f, 0f, -9.8f);
        // 400 ms after the touch, which is inside the 1300 ms window, face-down does not start the
        // screen-off activity.
        idle(400);
        assertNull(shadowOf(app).getNextStartedActivity());

        // The touch is now 1900 ms old. A far-then-near proximity pair starts a new detection, and
        // face-down 400 ms later starts the activity with 700 ms.
        idle(1500);
        send(proximity, 5f);
        send(proximity, 0f);
        send(gravity, 0f, 0f, -9.8f);
        idle(400);
        assertEquals(700L, shadowOf(app).getNextStartedActivity().getLongExtra("extra_dim_period_millis", 0));
    }

    @Test
    public void gravityValuesFallIntoOrientationClasses() {
        // Examples: (0, 9.5, 1) is upright, (6, 6, 3) tilts left, (7, 7, 3) is landscape tilted
        // up, (0, 0, -9.8) is face down and (0, -7, 1) is upside down.
        assertEquals(DeviceOrientation.PORTRAIT_NO_TILT, PocketDetection.getDeviceOrientation(0f, 9.5f, 1f));
        assertEquals(DeviceOrientation.PORTRAIT_TILT_LEFT, PocketDetection.getDeviceOrientation(6f, 6f, 3f));
        assertEquals(DeviceOrientation.LANDSCAPE_TILT_SCREEN_UP, PocketDetection.getDeviceOrientation(7f, 7f, 3f));
        assertEquals(DeviceOrientation.FLAT_SCREEN_DOWN, PocketDetection.getDeviceOrientation(0f, 0f, -9.8f));
        assertEquals(DeviceOrientation.VERTICALLY_OVERTURNED, PocketDetection.getDeviceOrientation(0f, -7f, 1f));
    }
}
