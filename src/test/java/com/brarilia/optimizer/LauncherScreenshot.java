/*
 * Screenshots one app screen under Robolectric. It starts the local backend, fixes the battery
 * level, resolves which activity to build, and runs it through setup and the main looper. It then
 * follows at most one forwarded start to the screen actually shown. The decor view is measured,
 * laid out and drawn onto a bitmap, any showing dialog is drawn centred on top, and the PNG is
 * written before the backend stops.
 */
package com.brarilia.optimizer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;

import com.brarilia.backend.LocalBackend;
import com.brarilia.optimizer.pocketdetection.PocketScreensTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the manifest's launcher activity, or -Dscreenshot.activity=<class>, under
 * Robolectric and saves a PNG of its screen to -Dscreenshot=<file>, with the local backend replacement started and the
 * app pointed at it. Not a test: surefire's default includes skip it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PocketScreensTest.DecodedMovie.class)
public class LauncherScreenshot {

    @Test
    public void screenshot() throws Exception {
        // Started and pointed at before any activity is built, so it is in place when the screen
        // first sets up.
        LocalBackend backend = new LocalBackend().start();
        backend.pointAppHere();
        // a phone always reports its battery level; Robolectric's BatteryManager has none
        shadowOf((BatteryManager) RuntimeEnvironment.getApplication().getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // An empty value, whether given or defaulted, selects the launcher lookup.
        String name = System.getProperty("screenshot.activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Limited to the app's own package; with several launchers the first match is used.
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            // with no launcher in the manifest, the first screen it declares
            name = launchers.isEmpty()
                    ? RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                            RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities[0].name
                    : launchers.get(0).activityInfo.name;
        }
        // setup() runs create, start, post-create, resume and visible; a class that is not an
        // Activity makes asSubclass throw ClassCastException.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        // Runs queued main-looper work so that anything posted during setup, such as a start of
        // the next screen, has happened before it is inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Activity shown = activity;
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            // a routing screen (no layout of its own) hands on to the screen the user sees
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        View root = shown.getWindow().getDecorView();
        // A window not yet laid out reports 0, so a 1080 by 1920 portrait frame is used; a window
        // that already has a size keeps it.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        // EXACTLY pins the root to that frame so layout and draw have a size to work with.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // ARGB_8888 uses 4 bytes a pixel, so 1080 by 1920 is 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // Only the latest dialog is considered, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // a screen that shows itself as a dialog: its window is drawn centred over the screen
            View window = dialog.getWindow().getDecorView();
            window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            // Example: a 900 by 600 dialog on a 1080 by 1920 frame is shifted by (90, 660).
            canvas.translate((width - window.getMeasuredWidth()) / 2f, (height - window.getMeasuredHeight()) / 2f);
            window.draw(canvas);
        }
        File out = new File(System.getProperty("screenshot", "target/screenshots/launcher.png"));
        // The absolute form keeps getParentFile non-null for a bare file name.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot of " + shown.getClass().getName() + " saved to " + out.getAbsolutePath());
        backend.stop();
    }
}
