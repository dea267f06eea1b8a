package com.brarilia.optimizer.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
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

import unnamed.WidgetHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OneTapWidgetProviderTest.HomeScreen.class)
public class OneTapWidgetProviderTest {

    /** The home screen: a whole update rebuilds the widget from the new views, a partial one changes the shown ones. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            setAlwaysRecreateViewsDuringUpdate(true);
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            for (int id : ids) {
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    @Test
    public void aTapOnTheWidgetStartsTheWidgetBoostAndStillDoesAfterARefresh() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(OneTapWidgetProvider.class, R.layout.app_widget);

        widgets.getViewFor(id).findViewById(R.id.widget_image_view).performClick();

        Intent boost = shadowOf(app).getNextStartedService();
        assertEquals(BoostService.class.getName(), boost.getComponent().getClassName());
        assertEquals(OneTapWidgetProvider.ACTION_BOOST_WIDGET, boost.getAction());

        WidgetHelper.refreshWidget(app);
        widgets.getViewFor(id).findViewById(R.id.widget_image_view).performClick();
        assertEquals(OneTapWidgetProvider.ACTION_BOOST_WIDGET, shadowOf(app).getNextStartedService().getAction());
    }
}
