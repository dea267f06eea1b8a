/*
 * On every update, rebuilds the widget view through WidgetHelper and sets a tap on the image to
 * start BoostService with the widget action. onEnabled and onDisabled record whether any instance
 * of the widget exists. Removing the last one also frees the helper's bitmaps.
 */
package com.brarilia.optimizer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.base.services.BoostService;

import unnamed.WidgetHelper;

/**
 * The one-tap home-screen widget: shows the active badge; a tap boosts with the widget settings.
 */
public class OneTapWidgetProvider extends AppWidgetProvider {
    public static final String ACTION_BOOST_WIDGET = "com.brarilia.android.action.BOOST_WIDGET";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = WidgetHelper.buildRemoteViews(context, true);
        Intent boost = new Intent(context, BoostService.class).setAction(ACTION_BOOST_WIDGET);
        remoteViews.setOnClickPendingIntent(R.id.widget_image_view,
                PendingIntent.getService(context, 0, boost, PendingIntent.FLAG_UPDATE_CURRENT));
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    @Override
    public void onEnabled(Context context) {
        WidgetHelper.setWidgetActive(context, true);
    }

    @Override
    public void onDisabled(Context context) {
        WidgetHelper.setWidgetActive(context, false);
        WidgetHelper.recycleBitmaps();
    }
}
