/*
 * Keeps the power profiles, built-in templates plus stored ones, and pushes the chosen profile
 * into system settings. The current profile's id and type name live in shared preferences, and
 * activateProfile writes them before applying Wi-Fi, data, Bluetooth, vibration, timeout, rotation
 * and brightness. A hidden INVISIBLE profile is stored through ProfileDao and receives live
 * settings that differ from the current profile; updateInvisibleProfile then activates it.
 * Activation also restarts or stops pocket detection, may start boosting, runs the auto optimizer,
 * refreshes pinned shortcut icons and posts a ProfileChangedEvent.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Icon;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brarilia.optimizer.base.AppClass;
import com.brarilia.optimizer.base.services.BoostService;
import com.brarilia.optimizer.batterydoctor.model.ProfileInfo;
import com.brarilia.optimizer.pocketdetection.services.PocketDetectionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import de.greenrobot.event.EventBus;

public class ProfileManager {

	private static final String TAG = "zf";
	/**
	 * A LinkedHashMap keeps insertion order, so getAllProfiles returns everyday, emergency,
	 * battery saver, custom and invisible in that order. It is filled once when the class loads,
	 * so templates built with populateSystemSettings capture the settings of that moment.
	 */
	private static final HashMap<PowerMode, ProfileInfo> PROFILES = new LinkedHashMap<PowerMode, ProfileInfo>() {
		{
			Context context = AppClass.getInstance();
			String customDefaultName = context.getString(R.string.customize_profile_title);
			put(PowerMode.EVERYDAY_MODE, createEverydayProfile(context));

			ProfileInfo emergencyProfile = new ProfileInfo(context, R.string.emergency_mode, PowerMode.EMERGENCY_MODE);
			emergencyProfile.setDescription(context, R.string.emergency_mode_profile_description);
			emergencyProfile.batteryActivationEnabled = true;
			emergencyProfile.brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
			// Manual mode is set for emergency so that this fixed level of 10 is used, and the
			// screen sleeps after 15 seconds.
			emergencyProfile.brightness = 10;
			emergencyProfile.screenSleepMs = 15_000;
			emergencyProfile.wifiEnabled = true;
			emergencyProfile.boostEnabled = true;
			put(PowerMode.EMERGENCY_MODE, emergencyProfile);

			ProfileInfo batterySaver = new ProfileInfo(context, R.string.battery_saver, PowerMode.BATTERY_SAVER);
			batterySaver.setDescription(context, R.string.battery_saver_description);
			batterySaver.brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
			batterySaver.brightness = 20;
			batterySaver.screenSleepMs = 30_000;
			batterySaver.wifiEnabled = true;
			batterySaver.batteryActivationEnabled = false;
			batterySaver.boostEnabled = true;
			put(PowerMode.BATTERY_SAVER, batterySaver);

			// The custom template takes its name from the customize_profile_title string rather
			// than a numbered default name.
			put(PowerMode.CUSTOM, buildCustomProfile(context, customDefaultName));
			put(PowerMode.INVISIBLE, createInvisibleProfile());
		}
	};

	/**
	 * Refreshes the stored invisible profile with the current settings, inserting it if none
	 * exists yet, so that updateInvisibleProfile has a row to load.
	 */
	public static void syncInvisibleProfile() {
		ProfileInfo invisibleProfile = ProfileDao.findByType(PowerMode.INVISIBLE);
		if (invisibleProfile != null) {
			ProfileDao.update(invisibleProfile.getId(), createInvisibleProfile());
		} else {
			ProfileDao.insert(createInvisibleProfile());
		}
	}

	/**
	 * Copies the system settings that differ from the given profile into the invisible profile,
	 * saves it and activates it.
	 */
	public static void updateInvisibleProfile(ProfileInfo currentProfile) {
		// The result is dereferenced below without a null check, so an invisible profile must
		// already be stored, as syncInvisibleProfile ensures.
		ProfileInfo invisibleProfile = ProfileDao.findByType(PowerMode.INVISIBLE);

		// detect modified settings and update the invisible profile
		boolean wifiEnabled = SystemSettings.isWifiEnabled();
		// Each setting is copied only when the live value differs from the given profile; settings
		// that still match keep whatever the invisible profile held before.
		if (wifiEnabled != currentProfile.wifiEnabled) {
			invisibleProfile.wifiEnabled = wifiEnabled;
		}

		boolean dataEnabled = SystemSettings.isMobileDataEnabled();
		if (dataEnabled != currentProfile.dataEnabled) {
			invisibleProfile.dataEnabled = dataEnabled;
		}

		boolean bluetoothEnabled = SystemSettings.isBluetoothEnabled();
		if (bluetoothEnabled != currentProfile.bluetoothEnabled) {
			invisibleProfile.bluetoothEnabled = bluetoothEnabled;
		}

		boolean vibrationEnabled = SystemSettings.isRingerVibrationEnabled();
		if (vibrationEnabled != currentProfile.vibrationEnabled) {
			invisibleProfile.vibrationEnabled = vibrationEnabled;
		}

		int screenTimeout = SystemSettings.getScreenTimeout();
		if (screenTimeout != currentProfile.screenSleepMs) {
			invisibleProfile.screenSleepMs = screenTimeout;
		}

		boolean autoRotateEnabled = SystemSettings.isAutoRotationEnabled();
		if (autoRotateEnabled != currentProfile.autoRotateEnabled) {
			invisibleProfile.autoRotateEnabled = autoRotateEnabled;
		}

		int brightnessMode = SystemSettings.getBrightnessMode();
		if (brightnessMode != currentProfile.brightnessMode) {
			invisibleProfile.brightnessMode = brightnessMode;
		}

		// Uses the invisible profile's mode as just updated, so the brightness level is captured
		// only when that mode is manual.
		if (!invisibleProfile.isBrightnessModeAuto()) {
			int brightness = SystemSettings.getBrightnessLevel();
			if (brightness != currentProfile.brightness) {
				invisibleProfile.brightness = brightness;
			}
		}

		ProfileDao.update(invisibleProfile.getId(), invisibleProfile);

		// The invisible profile is saved first and then activated; activateProfile still returns
		// early if it is already the current profile.
		activateProfile(invisibleProfile);
	}

	public static boolean isCurrentProfile(ProfileInfo profile) {
		// The stored id defaults to 0 when none was saved, so a profile whose id is 0 counts as
		// current in that state.
		return profile.getId() == getCurrentProfileId();
	}

	public static boolean isAutoApplicable(ProfileInfo profile) {
		// Auto-applicable profiles are refused by activateProfile; applyCurrentProfileIfNeeded
		// applies them through updateInvisibleProfile instead.
		return profile.isCustom() && !LicenseManager.hasAnyLicense();
	}

	public static boolean isVisible(ProfileInfo profile) {
		return profile.type != PowerMode.INVISIBLE;
	}

	/**
	 * The type is read from preferences and is null when nothing or an unknown name was stored.
	 */
	public static boolean hasActiveProfile() {
		PowerMode type = getCurrentProfileType();
		//Invisible profile is not a valid profile ( it is used for syncing purposes only )
		return type != null && type != PowerMode.INVISIBLE;
	}

	public static void applyCurrentProfileIfNeeded() {
		if (hasActiveProfile()) {
			int currentProfileId = getCurrentProfileId();
			// Id 0 is the "nothing saved" default of getCurrentProfileId, so no lookup is made for
			// it.
			ProfileInfo profileToApply = currentProfileId != 0 ? ProfileDao.findById(currentProfileId) : null;
			if (profileToApply != null && isAutoApplicable(profileToApply)) {
				updateInvisibleProfile(profileToApply);
			}
		}
	}

	public static void activateProfileBasedOnNetwork(Context context) {
		String connectedSsid = SystemSettings.getConnectedWifiSsid(context);
		// A null SSID ends the method; a lookup that finds no profile returns null, which
		// activateProfile ignores.
		if (connectedSsid == null) {
			return;
		}
		ProfileInfo matchedProfile = ProfileDao.findByWifiSsid(connectedSsid);
		activateProfile(matchedProfile);
	}

	public static void updatePinnedShortcuts(Context context) {
		if (AndroidVersion.isAfterNougatMr1()) {
			ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
			List<ShortcutInfo> updatedShortcuts = new ArrayList<>();
			int activeProfileId = getCurrentProfileId();
			// Only pinned shortcuts whose extras carry a profile type are rebuilt. Their ids must
			// be decimal profile ids, because Integer.valueOf throws NumberFormatException on
			// anything else.
			for (ShortcutInfo shortcut : shortcutManager.getPinnedShortcuts()) {
				PersistableBundle extras = shortcut.getExtras();
				String profileType = extras == null ? null : extras.getString("extras_profile_type");
				if (!TextUtils.isEmpty(profileType)) {
					boolean isSelected = activeProfileId == Integer.valueOf(shortcut.getId());
					int drawableRes = getShortcutIcon(PowerMode.valueOf(profileType), isSelected);
					// Each rebuilt shortcut keeps its id and gets only the new icon, picked by
					// whether its id equals the current profile id.
					ShortcutInfo updated = new ShortcutInfo.Builder(context, shortcut.getId())
							.setIcon(Icon.createWithResource(context, drawableRes))
							.build();
					updatedShortcuts.add(updated);
				}
			}
			shortcutManager.updateShortcuts(updatedShortcuts);
		}
	}

	public static int getShortcutIcon(PowerMode type, boolean isSelected) {
		switch (type) {
			case EMERGENCY_MODE:
				return isSelected ? R.drawable.ic_emergency_selected : R.drawable.ic_emergency;
			case BATTERY_SAVER:
				return isSelected ? R.drawable.ic_battery_saver_selected : R.drawable.ic_battery_saver_inactive;
			case EVERYDAY_MODE:
				return isSelected ? R.drawable.ic_everyday_mode_selected : R.drawable.ic_everyday_mode;
			// CUSTOM, INVISIBLE and any other mode share the smart-switch icons.
			default:
				return isSelected ? R.drawable.ic_smart_switch_selected : R.drawable.ic_smart_switch;
		}
	}

	public static void saveCurrentProfile(ProfileInfo profile) {
		SharedPrefsHelper.setIntPref(AppClass.getInstance(), "key_current_profile_id", profile.getId());
		// The enum name is stored so getCurrentProfileType can rebuild the type with
		// PowerMode.valueOf.
		SharedPrefsHelper.setStringPref(AppClass.getInstance(), "key_current_profile_type", profile.type.name());
	}

	private static PowerMode getCurrentProfileType() {
		String profileModeStr = SharedPrefsHelper.getStringPref(AppClass.getInstance(), "key_current_profile_type", "");
		PowerMode profileType = null;

		if (!TextUtils.isEmpty(profileModeStr)) {
			try {
				// A stored name that no longer matches a constant throws IllegalArgumentException,
				// which is swallowed so the method returns null.
				profileType = PowerMode.valueOf(profileModeStr);
			} catch (IllegalArgumentException ignore) {
			}
		}
		return profileType;
	}

	public static int getCurrentProfileId() {
		return SharedPrefsHelper.getIntPref(AppClass.getInstance(), "key_current_profile_id", 0);
	}

	public static void activateProfile(ProfileInfo newProfile) {
		// A null profile, the profile already current, or an auto-applicable one leaves every
		// setting untouched.
		if (newProfile == null || isCurrentProfile(newProfile) || isAutoApplicable(newProfile)) {
			return;
		}
		// The id is saved before the shortcut refresh below, so that updatePinnedShortcuts marks
		// the new profile as selected.
		saveCurrentProfile(newProfile);
		SystemSettings.setWifiEnabled(newProfile.wifiEnabled);
		SystemSettings.setMobileDataEnabled(newProfile.dataEnabled);
		SystemSettings.setBluetoothEnabled(newProfile.bluetoothEnabled);
		SystemSettings.setRingerVibration(newProfile.vibrationEnabled);
		SystemSettings.setScreenTimeout(newProfile.screenSleepMs);
		SystemSettings.setAutoRotation(newProfile.autoRotateEnabled);
		// Brightness is applied separately because the window brightness needs the overlay dialog.
		applySystemSettingsOverlay(newProfile);

		AppClass ac = AppClass.getInstance();

		// Pocket detection
		PocketDetection pocketDetection = new PocketDetection(ac);
		// Pocket detection follows the device's sensors and its own setting, not a profile field.
		if (pocketDetection.hasRequiredSensors() && pocketDetection.isPocketDetectionEnabled()) {
			PocketDetectionService.ServiceController.start(ac, null);
		} else {
			PocketDetectionService.ServiceController.stop(ac, null);
		}

		// Boosting is skipped on first run even when the profile enables it.
		if (newProfile.boostEnabled && !AppPreferences.isFirstRun(ac)) {
			BoostService.start(ac, "");
		}

		//Trigger Automatic system optimize
		AutoOptimizer autoOptimizer = new AutoOptimizer(ac);
		autoOptimizer.optimize();

		updatePinnedShortcuts(ac);

		// Posted last, after settings and shortcuts are updated.
		EventBus.getDefault().post(new ProfileChangedEvent());
	}

	public static void reportProfileActivation(ProfileInfo profile, String sourceReporter) {
		if (profile == null) {
			return;
		}
		// Reported as "manual" only when neither battery nor Wi-Fi activation is enabled; a
		// profile with either one set counts as "auto".
		String triggerType = (!profile.batteryActivationEnabled && !profile.wifiActivationEnabled) ? "manual" : "auto";
		EventProperties event = new EventProperties();
		event.putString("Section", "Profile Activate");
		event.putString("Profile Type", profile.type.name());
		event.putInt("Battery Level", BatteryUtils.getBatteryLevel());
		event.putString("Trigger Type", triggerType);
		event.putString("Source", sourceReporter);
		Analytics.trackEventWithParams(AnalyticsEvents.featureActivation, event);
	}

	public static ProfileInfo getDefaultProfile(PowerMode type) {
		return PROFILES.get(type);
	}

	public static List<ProfileInfo> getAllProfiles() {
		return new ArrayList<>(PROFILES.values());
	}

	public static ProfileInfo createCustomProfile(Context context) {
		// The number is derived from the highest stored id minus the template count: with 5
		// templates and a max id of 7 it is 7 - 5 + 1 = 3, and a max id of 2 gives -2, clamped to
		// 0.
		int profileNumber = Math.max(0, ProfileDao.getMaxId() - PROFILES.size() + 1);
		String defaultName = String.format(context.getString(R.string.customize_profile_default_name), profileNumber);
		return buildCustomProfile(context, defaultName);
	}

	private static ProfileInfo buildCustomProfile(Context context, String name) {
		ProfileInfo customProfile = new ProfileInfo(name, PowerMode.CUSTOM);
		customProfile.setDescription(context, R.string.customize_profile_description);
		customProfile.boostEnabled = true;
		// The new profile starts as a snapshot of the current system settings.
		return populateSystemSettings(customProfile);
	}

	private static ProfileInfo createInvisibleProfile() {
		return populateSystemSettings(new ProfileInfo("", PowerMode.INVISIBLE));
	}

	/**
	 * Overwrites all eight setting fields from the live system values, so any earlier values on
	 * the profile are lost.
	 */
	private static ProfileInfo populateSystemSettings(ProfileInfo profile) {
		profile.wifiEnabled = SystemSettings.isWifiEnabled();
		profile.dataEnabled = SystemSettings.isMobileDataEnabled();
		profile.bluetoothEnabled = SystemSettings.isBluetoothEnabled();
		profile.brightnessMode = SystemSettings.getBrightnessMode();
		profile.brightness = SystemSettings.getBrightnessLevel();
		profile.screenSleepMs = SystemSettings.getScreenTimeout();
		profile.autoRotateEnabled = SystemSettings.isAutoRotationEnabled();
		profile.vibrationEnabled = SystemSettings.isRingerVibrationEnabled();
		return profile;
	}

	public static ProfileInfo createEverydayProfile(Context context) {
		ProfileInfo profile = new ProfileInfo(context, R.string.everyday_mode, PowerMode.EVERYDAY_MODE);
		profile.setDescription(context, R.string.everyday_mode_profile_description);
		profile.boostEnabled = true;
		return populateSystemSettings(profile);
	}

	/**
	 * messageResId is a string resource id used as the message. The positive button
	 * opens the general Settings screen.
	 */
	public static void showSystemSettingsPermissionDialog(final BaseActivity activity, int messageResId) {
		// The message comes from messageResId, and the negative button has no handler, so it only
		// closes the dialog.
		AlertDialogFragment dialogFragment = new AlertDialogFragment.Builder(activity)
				.hideTopDivider()
				.setTitle(R.string.ntf_bd_still_alive_title)
				.setMessage(messageResId)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.go_to_settings, R.drawable.ic_system_settings_red, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						activity.startActivity(intent);
					}
				}).create();

		dialogFragment.showDialog(activity.getSupportFragmentManager());
	}

	public static void applySystemSettingsOverlay(ProfileInfo profile) {
		// The mode is written first; the level is written only in manual mode, where it takes
		// effect.
		SystemSettings.setBrightnessMode(profile.brightnessMode);
		if (!profile.isBrightnessModeAuto()) {
			SystemSettings.setBrightnessLevel(profile.brightness);
		}

		AppClass ac = AppClass.getInstance();
		// A dialog on the application context, drawn with an overlay window type, is used so that
		// window brightness can be applied without an activity.
		Dialog dialog = new Dialog(ac);
		dialog.setCancelable(false);

		Window window = dialog.getWindow();
		window.setBackgroundDrawable(null);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				AndroidVersion.isAfterNougatMr1() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);

		// fully transparent window; it is only shown briefly so that the window brightness is applied
		params.alpha = 0;

		window.setAttributes(params);

		// Auto mode resets the window brightness so it does not override the system value.
		if (profile.isBrightnessModeAuto()) {
			SystemSettings.resetWindowBrightness(window);
		} else {
			SystemSettings.setWindowBrightness(window, profile.brightness);
		}

		// The dialog is shown and dismissed at once. Token, argument and permission failures are
		// ignored, leaving the brightness settings written above in place.
		try {
			dialog.show();
			dialog.dismiss();
		} catch (IllegalArgumentException | WindowManager.BadTokenException | SecurityException e) {
			// ignored
		}
	}

}
