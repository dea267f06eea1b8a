package com.brarilia.optimizer.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.base.services.BoostService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OneTapWidgetProviderTest {

    @Test
    public void aTapOnTheWidgetStartsTheWidgetBoost() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(OneTapWidgetProvider.class, R.layout.app_widget);

        widgets.getViewFor(id).findViewById(R.id.widget_image_view).performClick();

        Intent boost = shadowOf(app).getNextStartedService();
        assertEquals(BoostService.class.getName(), boost.getComponent().getClassName());
        assertEquals(OneTapWidgetProvider.ACTION_BOOST_WIDGET, boost.getAction());
    }
}
