/*
 * Robolectric tests for the rate prompt in RateMeHelper and the share intents from
 * ShareIntentHelper. RateMeHelper keeps an interaction count and the last display time in
 * preferences, and shouldShowRateDialog requires both thresholds. showRateDialog shows an
 * AlertDialogFragment on a MoreBrariliaAppsActivity. The tests find that fragment through the
 * support fragment manager and click its buttons to check the store intent that follows.
 */
package unnamed;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.brarilia.optimizer.base.MoreBrariliaAppsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateAndShareTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rateDialogWaitsForThreeInteractionsAndTenDaysAndLeadsToTheStore() {
        // With no display time recorded yet, only the interaction count gates the prompt. Two
        // interactions are not enough, and the third makes it due.
        RateMeHelper.incrementUserInteractions(app);
        RateMeHelper.incrementUserInteractions(app);
        assertFalse(RateMeHelper.shouldShowRateDialog(app));
        RateMeHelper.incrementUserInteractions(app);
        assertTrue(RateMeHelper.shouldShowRateDialog(app));

        MoreBrariliaAppsActivity activity = Robolectric.buildActivity(MoreBrariliaAppsActivity.class).setup().get();
        RateMeHelper.showRateDialog(activity, 0);
        // The dialog fragment is committed through the main looper, so idling shows it before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Showing the dialog records the display time, which stops it being due again right away.
        assertFalse(RateMeHelper.shouldShowRateDialog(app));
        // Backdating the display time by ten days and one second makes the prompt due again. This
        // pins the waiting period at ten days.
        PreferenceUtils.putLong(app, "last_dialog_display_time_pref", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10) - 1000);
        assertTrue(RateMeHelper.shouldShowRateDialog(app));

        // Clicks the positive button on every AlertDialogFragment the activity holds.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlertDialogFragment) {
                ((AlertDialogFragment) fragment).getDialog().findViewById(R.id.btn_positive).performClick();
            }
        }
        // The positive button opens the store page for this app's own package.
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
        // After rating, the prompt stays off even though the display time was backdated past the
        // wait.
        assertFalse(RateMeHelper.shouldShowRateDialog(app));
    }

    @Test
    public void rateDialogKeepsItsStarsAndButtonsWhenTheScreenRotates() {
        ActivityController<MoreBrariliaAppsActivity> controller = Robolectric.buildActivity(MoreBrariliaAppsActivity.class).setup();
        RateMeHelper.showRateDialog(controller.get(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity, as a rotation does. The idle afterwards
        // lets the fragment manager restore the dialog.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // dialog stays null if no fragment was restored, and the assertion below then fails with a
        // NullPointerException.
        AlertDialogFragment dialog = null;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlertDialogFragment) {
                dialog = (AlertDialogFragment) fragment;
            }
        }
        assertTrue(dialog.getDialog().isShowing());
        // The star image must still be visible in the rebuilt dialog, not only the dialog window.
        assertTrue(dialog.getDialog().findViewById(R.id.iv_dialog).isShown());
        dialog.getDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareGoesToAnInstalledAppOrToTheServicesWebPage() {
        // Registers a fake installed package so the helper finds an app to share to directly.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        facebook.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(facebook);

        List<Intent> intents = ShareIntentHelper.getShareIntents(app);
        // The first intent is a SEND aimed at the installed package. Its text is the formatted
        // share string with the download link.
        assertEquals(Intent.ACTION_SEND, intents.get(0).getAction());
        assertEquals("com.facebook.katana", intents.get(0).getPackage());
        assertEquals(String.format(app.getString(R.string.share_text_facebook), StoreLinks.getDownloadLink(app)),
                intents.get(0).getStringExtra(Intent.EXTRA_TEXT));
        // The third intent is a VIEW of a web share page carrying the store link. The second one
        // is not checked here.
        assertEquals(Intent.ACTION_VIEW, intents.get(2).getAction());
        assertEquals("https://plus.google.com/share?url=http://play.google.com/store/apps/details?id=" + app.getPackageName(),
                intents.get(2).getDataString());
    }
}
