/*
 * Robolectric tests of the one-tap widget and of the helper that decides whether the home screen
 * is in front. The HomeScreen shadow makes widget updates act like a launcher: full updates
 * replace the shown views and partial updates are applied onto them. The first test taps the
 * widget, checks that the boost service starts with the widget action, refreshes the widget and
 * taps again. The second test registers a home activity and a process list in which the home
 * process is not first, and expects the check to still find it foreground.
 */
package com.brarilia.optimizer.widget;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.RemoteViews;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.base.services.BoostService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;

import unnamed.WidgetHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OneTapWidgetProviderTest.HomeScreen.class)
public class OneTapWidgetProviderTest {

    /** The home screen: a whole update rebuilds the widget from the new views, a partial one changes the shown ones. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        /**
         * By default the shadow reapplies new views onto the old ones; forcing recreation makes a
         * whole update replace the widget's view tree with the new RemoteViews.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            setAlwaysRecreateViewsDuringUpdate(true);
            // The update is applied to every widget id of the given provider, through the overload
            // that takes an id array.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            for (int id : ids) {
                // Reapplying onto each widget's current view changes only what the partial
                // RemoteViews sets, keeping earlier click handlers in place.
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    @Test
    public void aTapOnTheWidgetStartsTheWidgetBoostAndStillDoesAfterARefresh() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget layout is inflated and the provider is asked to update it, which sets the
        // click handling the test then uses.
        int id = widgets.createWidget(OneTapWidgetProvider.class, R.layout.app_widget);

        // The click fires the PendingIntent the provider attached to the image view.
        widgets.getViewFor(id).findViewById(R.id.widget_image_view).performClick();

        Intent boost = shadowOf(app).getNextStartedService();
        assertEquals(BoostService.class.getName(), boost.getComponent().getClassName());
        assertEquals(OneTapWidgetProvider.ACTION_BOOST_WIDGET, boost.getAction());

        // After a refresh the widget is tapped again, to show the click still starts the boost.
        WidgetHelper.refreshWidget(app);
        widgets.getViewFor(id).findViewById(R.id.widget_image_view).performClick();
        assertEquals(OneTapWidgetProvider.ACTION_BOOST_WIDGET, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void theHomeScreenIsForegroundWhenTheLauncherProcessIsNotListedFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is registered as the activity that resolves a MAIN intent in the HOME
        // category.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        // The app's own process comes first and is cached, and the launcher's comes second and is
        // foreground, so the check has to look past the first entry.
        RunningAppProcessInfo own = new RunningAppProcessInfo(app.getPackageName(), 1, null);
        own.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        RunningAppProcessInfo home = new RunningAppProcessInfo("com.example.launcher", 2, null);
        home.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(own, home));

        assertTrue(WidgetHelper.isHomeScreenForeground(app));
    }
}
