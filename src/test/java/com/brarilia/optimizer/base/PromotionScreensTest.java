/*
 * Robolectric tests for two promotion screens: the list of other apps and the cross-promo screen.
 * install() registers a fake package in the shadow package manager, along with a launcher activity
 * that MAIN/LAUNCHER lookups can find. actionOf() inflates one list row and returns its action
 * button. Started activities are read from a shadow queue, and each getNextStartedActivity call
 * consumes one intent, so the order of clicks and reads must match. In the cross-promo test, "not
 * now" is pressed before the last start call, and that order is what leaves the queue empty.
 */
package com.brarilia.optimizer.base;

import android.content.ComponentName;
import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.base.activities.CrossPromoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromotionScreensTest {
    /**
     * Robolectric gives each test a fresh application, so packages installed by one test are not
     * visible in another.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers the package itself and a MAIN/LAUNCHER filter on "<package>.Main". A launcher
     * lookup for the package resolves only through that filter, so without it the VPN's open click
     * would have nothing to start.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    /**
     * Inflates the row with no recycled view, so the button reflects the adapter's current data.
     * Row numbers count the header as row 0.
     */
    private static Button actionOf(ListView list, int row) {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.action);
    }

    @Test
    public void moreAppsListsNotInstalledAppsFirstAndOpensOrInstallsThem() {
        install("com.brarilia.vpn");
        MoreBrariliaAppsActivity activity = Robolectric.buildActivity(MoreBrariliaAppsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_brarilia_apps);
        ListAdapter adapter = list.getAdapter();
        // row 0 is the header; this app's own entry is left out; the installed VPN goes last
        StringBuilder titles = new StringBuilder();
        // Starts at 1 to skip the header. The comma appended after every title, including the
        // last, is part of the expected string.
        for (int row = 1; row < adapter.getCount(); row++) {
            titles.append(((TextView) adapter.getView(row, null, list).findViewById(R.id.title)).getText()).append(',');
        }
        assertEquals("Antivirus,Password Manager,QR Scanner,VPN,", titles.toString());

        // Row 4 is the fourth app after the header, the installed VPN, so its button carries the
        // open label.
        Button open = actionOf(list, 4);
        assertEquals(app.getString(R.string.promo_open_action), open.getText().toString());
        open.performClick();
        // The click starts an activity inside the installed package, which only the launcher
        // filter from install() makes resolvable.
        assertEquals("com.brarilia.vpn", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // Row 1 is the first app that is not installed, and its click opens a store page. The
        // referrer's inner '=' and '&' are percent-encoded as %3D and %26, so the whole referrer
        // stays one query value.
        actionOf(list, 1).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.brarilia.android&referrer=utm_source%3Doptimizer%26utm_medium%3Dcrosslink",
                shadowOf(app).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.buttonBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreAppsListRecreatedOnRotationKeepsTheStoreReferrer() {
        // setup() creates, starts and resumes the activity. recreate() then destroys and rebuilds
        // it, as a rotation would.
        ActivityController<MoreBrariliaAppsActivity> controller = Robolectric.buildActivity(MoreBrariliaAppsActivity.class).setup();
        controller.recreate();
        // A count of one shows that recreation did not add a second list fragment beside the
        // restored one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            // The list is found through the fragment's own view, so the click goes through the
            // recreated fragment, which must still produce the referrer link.
            actionOf((ListView) fragment.getView().findViewById(R.id.list_brarilia_apps), 1).performClick();
            assertEquals("http://play.google.com/store/apps/details?id=com.brarilia.android&referrer=utm_source%3Doptimizer%26utm_medium%3Dcrosslink",
                    shadowOf(app).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void crossPromoTextFollowsInstallStateStartOpensThePageCloseAndNotNowStopLaterShows() {
        // the main screen starts it with itself as the context
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // The Kotlin companion object is reached from Java through Companion. With nothing
        // dismissed yet, it starts the promo screen.
        CrossPromoActivity.Companion.startIfNotDismissed(main);
        assertEquals(CrossPromoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The queued intent is only inspected. The screen is built separately, with no extras.
        CrossPromoActivity promo = Robolectric.buildActivity(CrossPromoActivity.class).setup().get();
        TextView start = promo.findViewById(R.id.crossPromoStart);
        // No related package is installed yet, so the default call-to-action text is shown.
        assertEquals(app.getString(R.string.uno_cross_promo_cta_title), start.getText().toString());
        start.performClick();
        // The page is started by the promo activity itself, so it is read from that activity's
        // shadow.
        Intent page = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://crosspromo.example/optimizerCrossPromo", page.getDataString());
        assertTrue(promo.isFinishing());

        // Close only finishes this instance. This test checks nothing that close may have stored.
        CrossPromoActivity closed = Robolectric.buildActivity(CrossPromoActivity.class).setup().get();
        closed.findViewById(R.id.crossPromoClose).performClick();
        assertTrue(closed.isFinishing());

        // Installing the package switches the call-to-action to its "already exists" wording on
        // the next build.
        install("com.brarilia.android");
        CrossPromoActivity again = Robolectric.buildActivity(CrossPromoActivity.class).setup().get();
        assertEquals(app.getString(R.string.uno_cross_promo_cta_title_uno_exists),
                ((TextView) again.findViewById(R.id.crossPromoStart)).getText().toString());
        // After "not now", the second start call queues nothing, which is why the queue reads
        // null.
        again.findViewById(R.id.notNowBtn).performClick();
        assertTrue(again.isFinishing());
        CrossPromoActivity.Companion.startIfNotDismissed(main);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
