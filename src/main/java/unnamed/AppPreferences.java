/*
 * Typed getters and setters over the app's default SharedPreferences, one fixed key per setting,
 * mostly delegating to SharedPrefsHelper so writes go through its apply path. Each getter supplies
 * its own default, which decides the state before the first write: first run, anonymous user and
 * new pocket detection start true, while most other flags start false. A few members derive
 * answers instead of storing them: consent completeness combines two flags with the default
 * language, the ad setting has three values, and the boost check compares a stored stamp with
 * elapsedRealtime. The class's own setLongPref and setBooleanPref call commit and block until the
 * write is done.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

public class AppPreferences {
    private static final String TAG = "abw";

    public static boolean isPocketFtuCompleted(final Context context) {
        return SharedPrefsHelper.getBooleanPref(context, "key_pocket_ftu_completed", false);
    }

    public static void setPocketFtuCompleted(final Context context) {
        SharedPrefsHelper.setBooleanPref(context, "key_pocket_ftu_completed", true);
    }

    public static boolean isPocketDetectionNew(final Context context) {
        return SharedPrefsHelper.getBooleanPref(context, "key_is_pocket_detection_new", true);
    }

    public static void clearPocketDetectionNew(final Context context) {
        SharedPrefsHelper.setBooleanPref(context, "key_is_pocket_detection_new", false);
    }

    /**
     * Stores an empty string rather than removing the key, so getReferrerToken afterwards returns
     * "" rather than its null default.
     */
    public static void clearReferrerToken(final Context context) {
        SharedPrefsHelper.setStringPref(context, "prefs_referrer_token", "");
    }

    public static void setReferrerToken(final Context context, final String referrerToken) {
        SharedPrefsHelper.setStringPref(context, "prefs_referrer_token", referrerToken);
    }

    public static String getReferrerToken(final Context context) {
        return SharedPrefsHelper.getStringPref(context, "prefs_referrer_token", null);
    }

    public static void setReferrerSource(final Context context, final String referrerSource) {
        SharedPrefsHelper.setStringPref(context, "prefs_referrer_source", referrerSource);
    }

    public static String getReferrerSource(final Context context) {
        return SharedPrefsHelper.getStringPref(context, "prefs_referrer_source", null);
    }

    public static void setProfileIdBeforeLowBattery(final Context context, final int profileId) {
        SharedPrefsHelper.setIntPref(context, "key_profile_id_before_low_battery", profileId);
    }

    /**
     * -1 is returned when no profile id has been saved.
     */
    public static int getProfileIdBeforeLowBattery(final Context context) {
        return SharedPrefsHelper.getIntPref(context, "key_profile_id_before_low_battery", -1);
    }

    public static void setReceiverEventTriggered(final Context context, final boolean eventTriggered) {
        SharedPrefsHelper.setBooleanPref(context, "key_event_triggered_by_registering_receiver", eventTriggered);
    }

    public static boolean wasEventTriggeredByReceiver(final Context context) {
        return SharedPrefsHelper.getBooleanPref(context, "key_event_triggered_by_registering_receiver", false);
    }

    public static boolean isFirstRun(final Context context) {
        return SharedPrefsHelper.getBooleanPref(context, "key_first_run", true);
    }

    public static void markFirstRunDone(final Context context) {
        SharedPrefsHelper.setBooleanPref(context, "key_first_run", false);
    }

    /**
     * Sets both flags, so after this call isGdprConsentComplete is true whatever the default
     * language is.
     */
    public static void markGdprConsentGiven(final Context context) {
        SharedPrefsHelper.setBooleanPref(context, "key_gdpr_consent_given", true);

        SharedPrefsHelper.setBooleanPref(context, "key_localized_gdpr_info_shown", true);
    }

    /**
     * True only when consent was given and either the localized info flag is set or the default
     * language is English or German. Example: consent given, flag unset, language "fr" gives
     * false, while the same with "de" gives true. Without the consent flag the language is never
     * checked.
     */
    public static boolean isGdprConsentComplete(final Context context) {
        if (SharedPrefsHelper.getBooleanPref(context, "key_gdpr_consent_given", false)) {
            boolean localizedGdprInfoShown = SharedPrefsHelper.getBooleanPref(context, "key_localized_gdpr_info_shown", false);

            if (!localizedGdprInfoShown) {
                final String locale = Locale.getDefault().getLanguage();
                final boolean isEnglish = locale.equals((new Locale("en")).getLanguage());
                final boolean isGerman = locale.equals((new Locale("de")).getLanguage());

                if (isEnglish || isGerman) {
                    localizedGdprInfoShown = true;
                }
            }

            return localizedGdprInfoShown;
        } else {
            return false;
        }
    }

    public static void setTargetedAdsAllowed(final Context context, final boolean allow) {
        SharedPrefsHelper.setBooleanPref(context, "key_targeted_ads_allowed", allow);
    }

    /**
     * Returns null while the key is absent, so callers can tell a setting never chosen from a
     * stored false. The false default passed to getBooleanPref is never used, because hasPref has
     * already confirmed the key exists.
     */
    public static Boolean getTargetedAdsAllowed(final Context context) {
        return SharedPrefsHelper.hasPref(context, "key_targeted_ads_allowed")?Boolean.valueOf(SharedPrefsHelper.getBooleanPref(context, "key_targeted_ads_allowed", false)):null;
    }

    /**
     * True once setTargetedAdsAllowed has written either value.
     */
    public static boolean hasTargetedAdsSetting(final Context context) {
        return getTargetedAdsAllowed(context) != null;
    }

    public static boolean isAnonymousUser(final Context context) {
        return SharedPrefsHelper.getBooleanPref(context, "key_anonymous_user", true);
    }

    public static void setAnonymousUser(final Context context, final boolean anonymousUser) {
        SharedPrefsHelper.setBooleanPref(context, "key_anonymous_user", anonymousUser);
    }

    /**
     * The account backend is used only after the GDPR consent.
     */
    public static boolean isOAuthEnabled(final Context context) {
        return isGdprConsentComplete(context);
    }

    /**
     * Only an anonymous user's licences come from the Play purchases alone; a signed-in user's come from the server.
     */
    public static boolean isPurchaseCheckRequired(final Context context) {
        return isAnonymousUser(context);
    }

    public static void setShouldRegisterGcm(final Context context, final boolean shouldRegisterGcm) {
        SharedPrefsHelper.setBooleanPref(context, "key_should_register_gcm", shouldRegisterGcm);
    }

    public static boolean shouldRegisterGcm(final Context context) {
        return SharedPrefsHelper.getBooleanPref(context, "key_should_register_gcm", false);
    }

    /**
     * Writes to the default file like SharedPrefsHelper.setLongPref but with commit, so the value
     * is stored when this returns. Both use the same key space, and getLongPref below returns 0
     * for a missing key.
     */
    public static void setLongPref(final Context context, final String key, final long value) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLongPref(final Context context, final String key) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(key, 0L);
    }

    public static void setDashboardBoostTimeStamp(final Context context, final long time) {
        SharedPrefsHelper.setLongPref(context, "key_dashboard_boost_time_stamp", time);
    }

    /**
     * The stored stamp must come from elapsedRealtime, because that is the clock compared against.
     * A missing stamp reads as 0. Example: stamp 100000, now 130000, fromMs 60000 gives 30000 ≤
     * 60000, so true. A stamp from before a reboot lies after now, so it is not recent.
     */
    public static boolean wasDashboardBoostedRecently(final Context context, final long fromMs) {
        final long lastDashboardBoostTimeStamp = SharedPrefsHelper.getLongPref(context, "key_dashboard_boost_time_stamp");
        final long timeSince = SystemClock.elapsedRealtime() - lastDashboardBoostTimeStamp;
        // Both bounds are inclusive. With fromMs 0, only a stamp equal to the current
        // elapsedRealtime counts as recent.
        final boolean recently = timeSince >= 0 && timeSince <= fromMs;
        new StringBuilder("wasDashboardBoostedRecently within the past ").append(fromMs).append("ms? ").append(recently).append("\nLast detected boost was in ").append(timeSince).append("ms");
        return recently;
    }

    /**
     * Reads a list stored as a count under key + "_count" and one string per index under key + i,
     * in the private file named prefsFile.name(). Example: key "apps" with apps_count 2 reads
     * apps0 and apps1. A missing entry reads as "", and a missing count gives an empty list.
     */
    public static ArrayList<String> getStringList(final Context context, final PrefsFile prefsFile, final String key) {
        final SharedPreferences prefs = context.getSharedPreferences(prefsFile.name(), Context.MODE_PRIVATE);
        final int count = prefs.getInt(key + "_count", 0);
        final ArrayList<String> values = new ArrayList<>(count);

        for (int i = 0; i < count; ++i) {
            values.add(prefs.getString(key + i, ""));
        }

        return values;
    }

    /**
     * Use that only in case of synchronous writing
     */
    public static void setBooleanPref(final Context context, final String key, final boolean value) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Reads the same default file as SharedPrefsHelper, so values written by either class are
     * visible to both.
     */
    public static boolean getBooleanPref(final Context context, final String key, final boolean defaultValue) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * getStringList uses each constant's name() as a private preferences file name, so renaming a
     * constant points it at a different, empty file.
     */
    public enum PrefsFile {
        APPS_USAGE,
        GAME_BOOST,
        IGNORE_LIST,
        APP_MANAGER
    }
}
