/*
 * Static battery helpers that work on the application context: charge level, charger state, the
 * system low-battery warning level, and a localized estimate of time left. getRemainingTimeText
 * reshapes the level through a fixed weight table, asks PowerModel for the hours left at that
 * level, and formats the result as days, hours and minutes with plural resources.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;

import com.brarilia.optimizer.base.AppClass;

public class BatteryUtils {
	private static final String TAG = "zt";

	/**
	 * Cache for getLowBatteryThreshold; 0 means not read yet, so a system value of 0 is looked up
	 * again on every call.
	 */
	private static int lowBatteryThreshold = 0;

	public static int getBatteryLevel() {
		// Stays 0 when no reading is available, e.g. no BatteryManager or no sticky intent.
		int level = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			BatteryManager batteryManager = (BatteryManager) AppClass.getContext().getSystemService(Context.BATTERY_SERVICE);
			level = (batteryManager == null)
					? 0
					: batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		} else {
			// A null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent; nothing
			// stays registered.
			Intent batteryIntent = AppClass.getContext()
										   .registerReceiver(null,
															 new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (batteryIntent != null) {
				int intLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				level = (int) (100 * (intLevel / ((float) scale)));
			}
		}

		return level;
	}

	public static boolean isCharging() {
		Intent batteryIntent = AppClass.getContext()
									   .registerReceiver(null,
														 new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		int pluggedState = -1;
		if (batteryIntent != null) {
			pluggedState = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		}

		// Wireless charging is only checked from API 17, where its constant exists; the -1 left by
		// a missing intent counts as not charging.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return pluggedState == BatteryManager.BATTERY_PLUGGED_AC
				   || pluggedState == BatteryManager.BATTERY_PLUGGED_USB;
		} else {
			return pluggedState == BatteryManager.BATTERY_PLUGGED_AC
				   || pluggedState == BatteryManager.BATTERY_PLUGGED_USB
				   || pluggedState == BatteryManager.BATTERY_PLUGGED_WIRELESS;
		}
	}

	public static int getLowBatteryThreshold() {
		if (lowBatteryThreshold == 0) {
			int warnLevelResId = 0;
			try {
				Resources systemResources = Resources.getSystem();
				// A missing resource gives id 0, getInteger(0) then throws NotFoundException, and
				// the fallback is 15.
				warnLevelResId = systemResources.getIdentifier("config_lowBatteryWarningLevel", "integer", "android");
				lowBatteryThreshold = systemResources.getInteger(warnLevelResId);
			} catch (Resources.NotFoundException ignored) {
				lowBatteryThreshold = 15;
			}
		}
		return lowBatteryThreshold;
	}

	public static String getRemainingTimeText(Resources resources) {
		int level = getBatteryLevel();
		float adjustedLevel = level;

		// Levels 0 and 100 skip the table; at 100, lowDigit would be 10, one past the last index.
		if (level != 0 && level != 100) {
			// weight of each 10% step of the battery level
			int[] dischargeTimeConstants = new int[]{5, 6, 7, 8, 13, 15, 14, 12, 12, 8};
			int lowDigit = level / 10;
			float totalTime = 0;
			// sums the weights of the full steps below the current level
			for (int i = 0; i < lowDigit; i++) {
				totalTime += dischargeTimeConstants[i];
			}
			// The ten weights sum to 100, which keeps the result in 0..100: level 47 gives 5+6+7+8
			// = 26 plus 7 * 1.3, so 35.1.
			adjustedLevel =
					totalTime + (level - lowDigit * 10) * (dischargeTimeConstants[lowDigit] / 10F);
		}

		// use power model to predict how much time left with current battery level
		float hoursRaw = PowerModel.estimateHoursRemaining(adjustedLevel);
		// fall back to a linear estimate over 24 hours
		if (hoursRaw == 0.0f) {
			hoursRaw = 24f * (adjustedLevel / 100f);
		}

		StringBuilder sb = new StringBuilder();

		// Whole days are removed from hours and shown separately when the estimate reaches 24
		// hours.
		int hoursInteger = (int) hoursRaw;
		int hours = hoursInteger % 24;
		int minutes = ((int) (hoursRaw * 60)) % 60;

		// With at least one hour, the minutes are rounded: 2 h 40 becomes 3 h, 2 h 20 becomes 2 h
		// 30, and 2 h 10 becomes 2 h; under an hour the exact minutes stay.
		if (hours > 0) {
			if (minutes >= 30) {
				hours++;
				minutes = 0;
			} else if (minutes >= 15) {
				minutes = 30;
			} else {
				minutes = 0;
			}
		}

		String hoursText = String.format(resources.getQuantityString(R.plurals.hours, hours), hours);

		// From 24 hours on minutes are never shown, e.g. 152.3 hours gives 6 days 8 hours and 24
		// hours gives 1 day.
		if (hoursRaw >= 24) {
			int days = hoursInteger / 24;
			String daysText = String.format(resources.getQuantityString(R.plurals.days, days), days);

			sb.append(daysText);
			if (hours > 0) {
				//6 days 8 hours
				sb.append(' ').append(hoursText);
			}
		} else {
			String minutesText = String.format(resources.getQuantityString(R.plurals.minutes, minutes), minutes);

			if (hours > 0) {
				sb.append(hoursText);
			}
			if (minutes > 0) {
				sb.append(' ').append(minutesText);
			}
		}
		return sb.toString();
	}
}
