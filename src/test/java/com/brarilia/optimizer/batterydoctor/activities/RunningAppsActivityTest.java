/*
 * Checks that the running-apps screen lists an installed package, that select-all marks it, and
 * that force close opens the system app-details page for a selected package. The list appears
 * asynchronously, so BackendTestSupport.waitFor polls until a view tagged tag_list_view exists
 * inside the content container.
 */
package com.brarilia.optimizer.batterydoctor.activities;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.brarilia.optimizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BackendTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunningAppsActivityTest {

    @Test
    public void runningAppsListsTheAppsAndStopsTheSelectedOnesThroughAppInfo() throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.alpha";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        Application app = RuntimeEnvironment.getApplication();
        // The package is installed with an ApplicationInfo, so it appears among the apps the
        // screen lists.
        shadowOf(app.getPackageManager()).installPackage(pi);

        final RunningAppsActivity screen = Robolectric.buildActivity(RunningAppsActivity.class).setup().get();
        BackendTestSupport.waitFor(() -> screen.findViewById(R.id.am_activity_content).findViewWithTag("tag_list_view") != null);
        assertTrue(screen.findViewById(R.id.am_activity_content).findViewWithTag("tag_list_view") != null);
        screen.findViewById(R.id.text_select_all).performClick();
        // getSelectedPackages(true) returns the selected package names. After select-all it must
        // include the installed package.
        assertTrue(screen.getSelectedPackages(true).contains("com.example.alpha"));

        screen.findViewById(R.id.button_force_close).performClick();
        Intent appInfo = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appInfo.getAction());
        // The data URI's scheme-specific part is the package name. It must be one of the selected
        // packages, though which one is not fixed.
        assertTrue(screen.getSelectedPackages(true).contains(appInfo.getData().getSchemeSpecificPart()));
    }
}
