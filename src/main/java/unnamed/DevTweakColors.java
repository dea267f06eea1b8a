/*
 * Supplies tweakable colors. Each ColorSetting parses its default hex into an int and registers a
 * Mixpanel string tweak under its name, and colorSettings maps those names to the settings.
 * getColor returns the int stored under a name in the private "mixpanel_devtweak" preferences, or
 * the parsed default if none is stored. clearColors empties that file, so every color falls back
 * to its default.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.HashMap;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweak;

public class DevTweakColors {

    private static final String TAG = "yb";

    /**
     * Every color we want to tweak needs an entry here:
     */
    private static ColorSetting
            gaugesUsedColor = new ColorSetting("Gauges Used Color", "#FF328FF1"),
            gaugesOptimizableColor = new ColorSetting("Gauges Optimizable Color", "#FF80E635"),
            gaugesPercentColor = new ColorSetting("Gauges Percent Sign And Used Text",
                    "#FF328FF1"),
            stagingBackgroundColor = new ColorSetting("Staging Background Color", "#00000000"),
            optimizeButtonColor = new ColorSetting("Optimize Button Color [Normal]",
                    "#FF36A41D");

    /**
     * Keys must match the names passed to each ColorSetting, because getColor looks settings up by
     * these keys. The static fields above are initialized before the block below because they come
     * first in the class.
     */
    private static final HashMap<String, ColorSetting> colorSettings =
            new HashMap<String, ColorSetting>();

    static {
        colorSettings.put("Gauges Used Color", gaugesUsedColor);
        colorSettings.put("Gauges Optimizable Color", gaugesOptimizableColor);
        colorSettings.put("Gauges Percent Sign And Used Text", gaugesPercentColor);
        colorSettings.put("Staging Background Color", stagingBackgroundColor);
        colorSettings.put("Optimize Button Color [Normal]", optimizeButtonColor);
    }

    public static synchronized int getColor(Context c, String name) {
        ColorSetting setting = colorSettings.get(name);
        int defaultColor = setting.colorValue;
        Context appContext = c.getApplicationContext();
        SharedPreferences prefs =
                appContext.getSharedPreferences("mixpanel_devtweak", Context.MODE_PRIVATE);
        // With nothing stored for "Gauges Used Color", this returns the int parsed from #FF328FF1.
        int color = prefs.getInt(name, defaultColor);
        return color;
    }

    public static synchronized void clearColors(Context c) {
        Context appContext = c.getApplicationContext();
        SharedPreferences prefs =
                appContext.getSharedPreferences("mixpanel_devtweak", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        // commit writes synchronously, so the cleared state is saved before this returns.
        editor.commit();
    }

    static class ColorSetting {

        private Tweak<String> tweak;
        int colorValue;

        public ColorSetting(String name, String defaultHex) {
            try {
                // An unparseable hex leaves colorValue at 0.
                colorValue = Color.parseColor(defaultHex);
            } catch (IllegalArgumentException e) {
                ColorSetting.class.getSimpleName();
            }
            tweak = MixpanelAPI.stringTweak(name, defaultHex);
        }
    }
}
