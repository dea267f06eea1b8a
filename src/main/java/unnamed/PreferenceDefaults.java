/*
 * Supplies default values for boolean settings through a static map from preference key to
 * default, which getPreference passes along when reading a stored value. Reads and writes go
 * through AppPreferences, and the map is filled only in the static block. Only the optimisation
 * notification and the two memory-cleaning options default to on.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

public final class PreferenceDefaults {
  private static boolean optimizationNotificationEnabled = true;
  private static boolean widgetCleanMemory = true;
  private static boolean widgetOptimizeStorage = false;
  private static boolean widgetCleanPrivateData = false;
  private static boolean onSleepCleanMemory = true;
  private static boolean onSleepOptimizeStorage = false;
  private static boolean onSleepCleanPrivateData = false;
  private static boolean onSleepCleanEnabled = false;
  private static boolean cleanBrowserHistory = false;
  private static boolean cleanCallLogs = false;
  private static boolean cleanClipBoard = false;
  /**
   * A key not put in the static block gets null from this map.
   */
  private static HashMap<String, Boolean> settingsMap = new HashMap<>();

  public static boolean getPreference(Context context, String key) {
    return AppPreferences.getBooleanPref(context, key, settingsMap.get(key));
  }

  /**
   * Writes only the stored value; the default in settingsMap is left unchanged.
   */
  public static void setPreference(Context context, String key, boolean value) {
    AppPreferences.setBooleanPref(context, key, value);
  }

  static {
    // Static initialisers run in source order, so the map and the fields above are already set
    // when this block copies their values in.
    settingsMap.put("pref_optimization_notification_enabled", optimizationNotificationEnabled);
    settingsMap.put("pref_widget_clean_memory", widgetCleanMemory);
    settingsMap.put("pref_widget_optimize_storage", widgetOptimizeStorage);
    settingsMap.put("pref_widget_clean_private_data", widgetCleanPrivateData);
    settingsMap.put("pref_onsleep_clean_memory", onSleepCleanMemory);
    settingsMap.put("pref_onsleep_optimize_storage", onSleepOptimizeStorage);
    settingsMap.put("pref_onsleep_clean_private_data", onSleepCleanPrivateData);
    settingsMap.put("pref_onsleep_clean_enabled", onSleepCleanEnabled);
    settingsMap.put("pref_clean_browser_history", cleanBrowserHistory);
    settingsMap.put("pref_clean_call_logs", cleanCallLogs);
    settingsMap.put("pref_clean_clip_board", cleanClipBoard);
  }
}
