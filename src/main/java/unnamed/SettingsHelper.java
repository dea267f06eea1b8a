/*
 * Static helpers for device settings and app state: accessibility support and the state of the
 * app's accessibility service, a per-package stopped flag, opening an app's settings page, and a
 * cached label taken from the settings package. forceCloseEnabled and forceStopPackageName are
 * process-wide static state, so they reset when the process restarts.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.brarilia.optimizer.base.AppClass;
import com.brarilia.optimizer.batterydoctor.services.ForceCloseAccessibilityService;

/**
 * System preferences helper class
 */
public class SettingsHelper {
	private static final String TAG = "zh";

	/**
	 * Held only in memory; set and read through setForceCloseEnabled and getForceCloseEnabled.
	 */
	private static boolean forceCloseEnabled;

	/**
	 * Lazily filled by getForceStopPackageName, or set directly by loadForceStopPackageName.
	 */
	private static String forceStopPackageName;

	public static boolean isAccessibilitySupported(){
		// Supported from Jelly Bean (API 16) upward.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static void setForceCloseEnabled(boolean forceCloseEnabled) {

		SettingsHelper.forceCloseEnabled = forceCloseEnabled;
	}

	public static boolean getForceCloseEnabled() {
		return forceCloseEnabled;
	}

	public static boolean isPackageRelevant(CharSequence packageName) {
		// Relevant packages are the system settings app and the system UI.
		boolean success = "com.android.settings".equals(packageName) || "com.android.systemui".equals(packageName);
		new StringBuilder().append("isPackageRelevant? ").append(success).append(", packageName: ").append(packageName);
		return success;
	}

    /**
     * @return True, if the force close accessibility service is enabled.
     */
    public static boolean isAccessibilityServiceEnabled() {
		final Context context = AppClass.getInstance();
        // The entry format of the enabled-services setting, "package/fully.qualified.ClassName".
        final String service = context.getPackageName() + "/" + ForceCloseAccessibilityService.class.getName();
        int accessibilityEnabled = 0;
        try {
            // If the setting is missing, the value stays 0 and the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException ignore) {
        }

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (!TextUtils.isEmpty(settingValue)) {
                // The enabled services are stored as one colon-separated string, and each entry is
                // compared ignoring case.
                TextUtils.SimpleStringSplitter stringSplitter = new TextUtils.SimpleStringSplitter(':');
                stringSplitter.setString(settingValue);
                while (stringSplitter.hasNext()) {
                    String accessibilityService = stringSplitter.next();
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        } 
	    return false;
    }

	/**
	 * Checks whether the package is flagged as stopped
	 * 
	 * @param packageName
	 *            the name of the package
	 * @return true if the given package is installed and flagged as stopped, false otherwise
	 */
	public static boolean isSystemApp(String packageName) {
		PackageManager pm = AppClass.getInstance().getPackageManager();
		ApplicationInfo appInfo;
		try {
			// GET_META_DATA also loads the manifest meta-data; a package that is not installed
			// yields false.
			appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException notFoundException) {
			// eg. app uninstalled recently
			return false;
		}
		// Only FLAG_STOPPED is tested, so a system app that is not stopped returns false.
		return (appInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void openAppDetails(Context ctx, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}

		final Intent detailsIntent = new Intent();
		detailsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		detailsIntent.setData(Uri.parse("package:" + packageName));
		// With NO_HISTORY the settings page leaves the back stack once the user navigates away.
		detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		try {
			ctx.startActivity(detailsIntent);
		} catch (ActivityNotFoundException e) {
			// Devices without this settings screen get a toast instead of a crash.
			Toast.makeText(ctx, R.string.enabling_from_settings_not_supported, Toast.LENGTH_LONG).show();
		}
	}

	public static String getForceStopPackageName() {
		// Loaded on first use from the application context and reused afterwards.
		if (forceStopPackageName == null) {
			loadForceStopPackageName(AppClass.getInstance());
		}

		return forceStopPackageName;
	}

	public static void loadForceStopPackageName(Context context) {
		forceStopPackageName = FormatUtils.getStringFromPackage(context, "com.android.settings", "force_stop");
	}
}
