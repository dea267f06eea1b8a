/*
 * Custom view that draws a 240-degree arc track with a second arc over it, sized by batteryLevel.
 * It never reads the battery itself. While attached, it registers for ACTION_BATTERY_CHANGED and
 * only notifies viewChangeObserver. The level changes only through setBatteryLevel, which
 * invalidates the view so that onDraw runs again.
 */
package com.brarilia.optimizer.batterydoctor.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The battery screen's gauge: an arc filled to the battery level. While attached it listens to battery changes and
 * tells its observer, which then refreshes the level and the texts.
 */
public class BatteryGauge extends View {

    public interface ViewChangeObserver {
        void onViewChanged();
    }

    public ViewChangeObserver viewChangeObserver;
    private int batteryLevel;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (viewChangeObserver != null) {
                viewChangeObserver.onViewChanged();
            }
        }
    };

    public BatteryGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        levelPaint.setStyle(Paint.Style.STROKE);
        levelPaint.setColor(Color.rgb(0x4c, 0xaf, 0x50));
    }

    public void setViewChangeObserver(ViewChangeObserver observer) {
        viewChangeObserver = observer;
    }

    public void setBatteryLevel(int percent) {
        batteryLevel = percent;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach ties the receiver's life to the attached
        // window. ACTION_BATTERY_CHANGED is sticky, so the observer is also called once right
        // after registering.
        getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(batteryReceiver);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side, and the oval is shrunk by one stroke width
        // so the half stroke drawn outside the path stays inside the view. For example, a 240x120
        // view gives a stroke of 10 and an oval from (65, 5) to (175, 115).
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        trackPaint.setStrokeWidth(stroke);
        levelPaint.setStrokeWidth(stroke);
        float size = Math.min(getWidth(), getHeight()) - stroke;
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        // 240 degrees open at the bottom, filled clockwise to the level
        canvas.drawArc(oval, 150, 240, false, trackPaint);
        // The sweep is 240 scaled by the level, so a level of 50 gives 120 degrees. The float
        // divisor keeps levels under 100 from truncating to zero.
        canvas.drawArc(oval, 150, 240 * batteryLevel / 100f, false, levelPaint);
    }
}
