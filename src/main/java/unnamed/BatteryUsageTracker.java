package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.brarilia.optimizer.base.AppClass;
import com.brarilia.optimizer.batterydoctor.model.AppUsageInfo;
import com.google.gson.JsonSyntaxException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.google.gson.Gson;

public class BatteryUsageTracker {

	private static final String TAG = "zg";
	
	/**
	 * After recordUsage it stays true only if every app recorded in that pass had 0 usage percent.
	 */
	private static boolean zeroUsagePending = false;

	/**
	 * Loaded once at class init from the "app_usage_info_list" preferences, keyed by uid.
	 * removeUsageInfo and recordUsage update both this map and the stored entries.
	 */
	private static final Map<Integer, AppUsageInfo> usageInfoByUid = loadUsageInfoFromPrefs();

	/**
	 * Compares {@link AppUsageInfo} objects based on battery usage percent.
	 */
	private static Comparator<AppUsageInfo> usageComparator = new Comparator<AppUsageInfo>() {
		@Override
        public int compare(AppUsageInfo o1, AppUsageInfo o2) {
			double usagePercent1 = o1.getBatteryUsagePercent();
			double usagePercent2 = o2.getBatteryUsagePercent();
			return Double.valueOf(usagePercent1).compareTo(Double.valueOf(usagePercent2));
        }
	};

	/**
	 * Removes the given uid from the usage list.
	 * @param uid The uid of the app to be removed.
	 * @return A boolean specifying if the uid was present and removed.
	 */
	public static boolean removeUsageInfo(Integer uid) {
		if (usageInfoByUid.containsKey(uid)) {
			// Drops both the in-memory entry and the stored entry, committed synchronously.
			usageInfoByUid.remove(uid);
			SharedPreferences.Editor editor = SharedPrefsHelper.getNamedEditor(AppClass.getInstance(), "app_usage_info_list");
            editor.remove(Integer.toString(uid)).commit();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Marks the beginning of tracking usage per UID, if the device is not charging
	 * and tracking is not already running.
	 */
	@Deprecated
	public static void startTrackingIfNeeded() {
		// Runs only below Nougat. The tracking flag makes the unplugged baseline be taken once per
		// tracking period.
		if (AndroidVersion.isBeforeNougat()) {
			boolean isCharging = BatteryUtils.isCharging();
			boolean isTracking = isTrackingBatteryUsage();
			if (!isCharging && !isTracking) {
				setTrackingBatteryUsage(true);
				recordUsage(UsageMode.UNPLUGGED);
			}
		}
	}

	/**
	 * Stops tracking, if running, and records the current usage stats.
	 */
	public static void stopTracking() {
		boolean isTracking = isTrackingBatteryUsage();
		if (isTracking) {
			setTrackingBatteryUsage(false);
			recordUsage(UsageMode.PLUGGED);
		}
	}

	/**
	 * @return The list that contains app usage info
	 */
	@Deprecated
	public static List<AppUsageInfo> getAppUsageList() {
		// recordUsage stores a current reading only for CHARGING. ACTIVE leaves every value as it
		// was but still saves it.
		recordUsage(BatteryUtils.isCharging() ? UsageMode.ACTIVE : UsageMode.CHARGING);
		List<AppUsageInfo> appUsageList = new ArrayList<>(usageInfoByUid.values());
		Collections.sort(appUsageList, Collections.reverseOrder(usageComparator));
		return appUsageList;
	}

	@Deprecated
	private static Map<Integer, AppUsageInfo> loadUsageInfoFromPrefs() {
		Context context = AppClass.getInstance();
        Map<String, ?> usageMaps = context.getSharedPreferences("app_usage_info_list", Context.MODE_PRIVATE).getAll();
		Map<Integer, AppUsageInfo> resultUsageMap = new HashMap<>();
		Gson jsonMapper = new Gson();

		try {
			// One malformed JSON value clears the whole preference file. The entries parsed before
			// it are still returned.
			for (Map.Entry<String, ?> usageInfo : usageMaps.entrySet()) {
                int uid = Integer.parseInt(usageInfo.getKey());
                AppUsageInfo value = jsonMapper.fromJson(usageInfo.getValue().toString(), AppUsageInfo.class);
                resultUsageMap.put(uid, value);
			}
		} catch (JsonSyntaxException e) {
			SharedPreferences.Editor editor = SharedPrefsHelper.getNamedEditor(context, "app_usage_info_list");
			SharedPrefsHelper.commitEditor(editor.clear());
		}

		return resultUsageMap;
	}

	@Deprecated
	private static void recordUsage(@UsageMode int mode) {
		SharedPreferences.Editor editor = SharedPrefsHelper.getNamedEditor(AppClass.getInstance(), "app_usage_info_list");
		Map<Integer, Long> cpuTimesByUid = ProcessCpuUtils.getCpuTimeByUid();
		int batteryLevel = BatteryUtils.getBatteryLevel();
		zeroUsagePending = true;
		Gson mapper = new Gson();
		for (Integer uid : cpuTimesByUid.keySet()) {
			// Skip applications with no package name, our own apps and non-launchable apps.
			String packageName = AppClass.getInstance().getPackageManager().getNameForUid(uid);
			if (TextUtils.isEmpty(packageName)
					|| packageName.startsWith("com.brarilia")
					|| AppClass.getInstance().getPackageManager().getLaunchIntentForPackage(packageName) == null) {
				continue;
			}

			AppUsageInfo appUsageInfo = usageInfoByUid.get(uid);
			if (appUsageInfo == null) {
				appUsageInfo = new AppUsageInfo(uid);
			}
			long cpuTime = cpuTimesByUid.get(uid);

			//Network bytes from the last boot
			long txBytes = TrafficStats.getUidTxBytes(uid);
			long rxBytes = TrafficStats.getUidRxBytes(uid);

			// UNPLUGGED sets the baseline, and PLUGGED and CHARGING set the current reading.
			// ACTIVE changes neither.
			if (mode == UsageMode.UNPLUGGED) {
				//Set usage info: when the user unplugged the charger
				appUsageInfo.setUsageInfoAtUnplug(batteryLevel, cpuTime, txBytes, rxBytes);
			} else if (mode == UsageMode.PLUGGED || mode == UsageMode.CHARGING) {
				//Set usage info: current
				appUsageInfo.setUsageInfoCurrent(cpuTime, txBytes, rxBytes);
			}

			// stays true only while every recorded app so far has zero usage
			if (zeroUsagePending && appUsageInfo.getBatteryUsagePercent() == 0.0f) {
				zeroUsagePending = true;
			} else {
				zeroUsagePending = false;
			}
			//Save AppUsageList
			usageInfoByUid.put(uid, appUsageInfo);
			editor.putString(uid.toString(), mapper.toJson(appUsageInfo));
		}
		// All entries are written in one synchronous commit after the loop.
		editor.commit();
	}

	@IntDef({UsageMode.PLUGGED, UsageMode.UNPLUGGED, UsageMode.CHARGING, UsageMode.ACTIVE})
	@Retention(RetentionPolicy.SOURCE)
	static @interface UsageMode {
		int PLUGGED = 1;
		int UNPLUGGED = 2;
		int CHARGING = 3;
		int ACTIVE = 4;
	}

	/**
	 * @return Whether battery usage tracking is currently running.
	 */
	private static boolean isTrackingBatteryUsage() {
		// Persisted, so the tracking state survives a process restart.
		return SharedPrefsHelper.getBooleanPref(AppClass.getInstance(), "tracking_battery_usage_key", false);
	}

	private static void setTrackingBatteryUsage(boolean tracking) {
		SharedPrefsHelper.setBooleanPref(AppClass.getInstance(), "tracking_battery_usage_key", tracking);
	}
}
