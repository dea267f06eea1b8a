/*
 * Static wrappers that read and change device settings through the application context, covering
 * Wi-Fi, mobile data, Bluetooth, brightness, screen timeout, rotation, ringer vibration, location
 * and music playback. Most setters swallow SecurityException or reflection failures, so callers
 * cannot tell whether a change took effect; setRingerVibration is the exception and reports a
 * result. Readers fall back to fixed values such as false, 0 or 15 s when a service or setting is
 * missing. PowerModel's estimate is built on the readers for Wi-Fi, data, location, Bluetooth,
 * brightness and music.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.brarilia.optimizer.base.AppClass;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SystemSettings {
	private static final String TAG = "zv";

	/** @see android.net.wifi.WifiManager#setWifiEnabled(boolean); */
	public static void setWifiEnabled(boolean enable) {
		try {
			// Uses the application context's WifiManager; a missing service makes the call do
			// nothing, and a SecurityException is ignored.
			WifiManager wifiManager =
					(WifiManager) AppClass.getContext()
										  .getApplicationContext()
										  .getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				wifiManager.setWifiEnabled(enable);
			}
		} catch (SecurityException ignoredException) {
		}
	}

	/** @see android.net.wifi.WifiManager#isWifiEnabled(); */
	public static boolean isWifiEnabled() {
		WifiManager wifiManager =
				(WifiManager) AppClass.getContext()
									  .getApplicationContext()
									  .getSystemService(Context.WIFI_SERVICE);
		// False when the service is absent.
		return wifiManager != null && wifiManager.isWifiEnabled();
	}

	/** @see android.net.wifi.WifiManager#startScan(); **/
	public static void startWifiScan(Context context) {
		// Only requests a scan; getWifiSsidSet later reads whatever results the manager holds.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
													   .getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			wifiManager.startScan();
		}
	}

	/** @see android.net.wifi.WifiManager#getScanResults(); **/
	@SuppressLint("MissingPermission")
	public static List<String> getWifiSsidList() {
		// Without location permission the list is empty; the order is HashSet iteration order, not
		// sorted.
		List<String> ssidList = new ArrayList<>();
		if (PermissionUtils.hasLocationPermission(AppClass.getContext())) {
			Set<String> ssidSet = getWifiSsidSet();
			ssidList = new ArrayList<>(ssidSet);
		}

		return ssidList;
	}

	@SuppressLint("MissingPermission")
	private static Set<String> getWifiSsidSet() {
		// Merges scan results with saved networks; the set collapses duplicates, so a saved
		// network that is also in range appears once after its quotes are stripped.
		Set<String> ssidSet = new HashSet<>();

		if (PermissionUtils.hasLocationPermission(AppClass.getContext())) {
			WifiManager wifiManager = (WifiManager) AppClass.getContext()
															.getApplicationContext()
															.getSystemService(Context.WIFI_SERVICE);

			List<ScanResult> scanResultList =
					(wifiManager == null) ? null : wifiManager.getScanResults();
			if (scanResultList != null) {
				for (int i = 0; i < scanResultList.size(); i++) {
					ssidSet.add(scanResultList.get(i).SSID);
				}
			}

			List<WifiConfiguration> configuredNetworks =
					(wifiManager == null) ? null : wifiManager.getConfiguredNetworks();
			if (configuredNetworks != null) {
				for (int i = 0; i < configuredNetworks.size(); i++) {
					// strip the quotes around configured SSIDs
					String ssid = configuredNetworks.get(i).SSID;
					ssidSet.add(ssid == null ? null : ssid.replace("\"", ""));
				}
			}
			// remove empty and missing SSIDs
			ssidSet.remove("");
			ssidSet.remove(null);
		}
		return ssidSet;
	}

	/** @see android.net.wifi.WifiInfo#getSSID(); */
	public static String getConnectedWifiSsid(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = (connManager == null) ? null
				: connManager.getActiveNetworkInfo();
		// Null unless the active network is a connected Wi-Fi network.
		if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType()
				== ConnectivityManager.TYPE_WIFI) {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext()
														  .getSystemService(Context.WIFI_SERVICE);
			// Connection info is only read after the connectivity check, so no Wi-Fi name is
			// reported while another network type is active.
			WifiInfo wInfo = (wifiManager == null) ? null : wifiManager.getConnectionInfo();
			if (wInfo != null) {
				// strip the quotes around the SSID
				String ssId = wInfo.getSSID();
				if (ssId != null) {
					ssId = ssId.replace("\"", "");
					// The platform's placeholder name becomes null, so callers get either a real
					// name or null.
					if ("<unknown ssid>".equals(ssId)) {
						return null;
					}
				}
				return ssId;
			}
		}

		return null;
	}

	public static boolean isPreLollipop() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	/* @see android.net.ConnectivityManager#setMobileDataEnabled(boolean); */
	public static void setMobileDataEnabled(boolean enable) {

		// Reaches the hidden setMobileDataEnabled on the manager's private mService object by
		// reflection; a null manager returns early, and every reflection failure, including an
		// exception thrown inside the call, is ignored.
		try {
			ConnectivityManager conman = (ConnectivityManager) AppClass.getContext()
																	   .getSystemService(
																			   Context.CONNECTIVITY_SERVICE);

			if (conman == null) {
				return;
			}

			// The field is searched on the manager's runtime class, and getDeclaredField does not
			// look into superclasses.
			Class conmanClass = Class.forName(conman.getClass().getName());
			Field iConnectivityManagerField =
					conmanClass.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			Object iConnectivityManager = iConnectivityManagerField.get(conman);
			Class iConnectivityManagerClass =
					Class.forName(iConnectivityManager.getClass().getName());
			Method setMobileDataEnabledMethod = iConnectivityManagerClass
					.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(iConnectivityManager, enable);
		} catch (final ClassNotFoundException e) {
		} catch (final NoSuchFieldException e) {
		} catch (final IllegalAccessException e) {
		} catch (final NoSuchMethodException e) {
		} catch (final InvocationTargetException e) {
		}
	}

	/** @see android.net.ConnectivityManager#getMobileDataEnabled(); */
	public static boolean isMobileDataEnabled() {
		// False when the manager is missing or the hidden getMobileDataEnabled call fails.
		boolean state = false;
		try {
			ConnectivityManager connectivity =
					(ConnectivityManager) AppClass.getContext()
												  .getSystemService(
														  Context.CONNECTIVITY_SERVICE);

			if (connectivity != null) {
				Class connectivityManagerClass =
						Class.forName(connectivity.getClass().getName());
				Method getMobileDataEnabledMethod = connectivityManagerClass
						.getDeclaredMethod("getMobileDataEnabled");
				getMobileDataEnabledMethod.setAccessible(true);

				state = (Boolean) getMobileDataEnabledMethod
						.invoke(connectivity);
			}
		} catch (final ClassNotFoundException e) {
		} catch (final NoSuchMethodException e) {
		} catch (final IllegalAccessException e) {
		} catch (final InvocationTargetException e) {
		}
		return state;
	}

	/** @see android.bluetooth.BluetoothAdapter#enable(); */
	public static void setBluetoothEnabled(boolean enable) {
		BluetoothAdapter adapter = getBluetoothAdapter();

		if (adapter == null) {
			return;
		}

		// Enabling is skipped when Bluetooth is already on, while disabling is always requested;
		// neither call waits for the adapter to change state.
		if (enable) {
			if (!adapter.isEnabled()) {
				adapter.enable();
			}
		} else {
			adapter.disable();
		}
	}

	/** @see android.bluetooth.BluetoothAdapter#isEnabled(); */
	public static boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = getBluetoothAdapter();

		return adapter != null && adapter.isEnabled();
	}

	private static BluetoothAdapter getBluetoothAdapter() {
		// BluetoothManager exists only from API 18, so API 17 and below use the default adapter;
		// either way, null means no Bluetooth.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return BluetoothAdapter.getDefaultAdapter();
		}

		BluetoothManager bluetoothManager = (BluetoothManager) AppClass.getContext()
																	   .getSystemService(
																			   Context.BLUETOOTH_SERVICE);

		return bluetoothManager == null ? null : bluetoothManager.getAdapter();
	}

	/** @see android.content.pm.PackageManager#hasSystemFeature(String); */
	public static boolean hasLightSensor(Context applicationContext) {
		// Reports only whether the hardware is present, not whether automatic brightness is on.
		return applicationContext.getPackageManager()
								 .hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT);
	}

	public static void setBrightnessMode(int mode) {
		try {
			Settings.System.putInt(AppClass.getContext().getContentResolver(),
								   Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
		} catch (SecurityException | IllegalArgumentException ignored) { }
	}

	public static int getBrightnessMode() {
		try {
			return Settings.System.getInt(AppClass.getContext().getContentResolver(),
										  Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (final Settings.SettingNotFoundException e) {
		}
		// Manual mode is assumed when the setting has never been stored.
		return Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
	}

	public static void setBrightnessLevel(int percent) {
		// Converts 0..100 to the 0..255 setting scale with truncation: 50 gives 127.5, stored as
		// 127.
		int level = (int) ((percent / 100f) * 255);
		try {
			Settings.System.putInt(AppClass.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, level);
		} catch (SecurityException ignored) {	}
	}

	public static void resetWindowBrightness(Window window) {
		applyWindowBrightness(window, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
	}

	public static void setWindowBrightness(Window window, int percent) {
		// Maps 0..100 to the window's 0..1 range, e.g. 40 gives 0.4.
		applyWindowBrightness(window, percent / 100f);
	}

	private static void applyWindowBrightness(Window window, float brightness) {
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			// A brightness of exactly 0 becomes 0.1, so setWindowBrightness(window, 0) gives 10%
			// rather than zero; the override-none value of -1 passes through unchanged.
			if (brightness == 0.0f) {
				brightness = 0.1f;
			}
			lp.screenBrightness = brightness;
			window.setAttributes(lp);
		}
	}

	public static int getBrightnessLevel() {
		int ivalue =
				Settings.System.getInt(AppClass.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
		// Inverse of setBrightnessLevel with rounding: 127 gives 49.8, returned as 50; an unset
		// setting reads as 0.
		float valueFloat = ivalue / 255f * 100f;
		return (int) Math.round((double) valueFloat);
	}

	public static void setScreenTimeout(int value) {
		applyScreenTimeout(value, false);
	}

	public static void applyScreenTimeout(int timeout, boolean bypass) {
		// Unless bypass is true, timeouts under 15000 ms are raised to it, e.g. 5000 becomes
		// 15000; with bypass the value is written unchanged.
		int minTimeout = 15000; //15 s

		try {
			if (!bypass) {
				timeout = (timeout < minTimeout) ? minTimeout
						: timeout;
			}

			ContentResolver contentResolver = AppClass.getContext().getContentResolver();
			Settings.System.putInt(contentResolver,
								   Settings.System.SCREEN_OFF_TIMEOUT, timeout);

		} catch (SecurityException ignored) { }
	}

	public static int getScreenTimeout() {
		int minTimeout = 15000; //15 s

		int value =
				Settings.System.getInt(AppClass.getContext().getContentResolver(),
									   Settings.System.SCREEN_OFF_TIMEOUT,
									   minTimeout);

		// A missing setting reads as 15000, and any stored value below that is reported as 15000.
		return (value < minTimeout) ? minTimeout : value;
	}

	public static void setAutoRotation(boolean autoRotate) {

		try {
			Settings.System.putInt(AppClass.getContext().getContentResolver(),
								   Settings.System.ACCELEROMETER_ROTATION,
								   autoRotate ? 1 : 0);
		} catch (SecurityException ignored) { }
	}

	public static boolean isAutoRotationEnabled() {
		// Only a stored 1 counts as enabled; a missing setting reads as 0.
		return Settings.System.getInt(AppClass.getContext().getContentResolver(),
									  Settings.System.ACCELEROMETER_ROTATION,
									  0) == 1;
	}

	public static boolean isNotMarshmallow() {
		// True on every API level other than 23, including those above it.
		return (Build.VERSION.SDK_INT != Build.VERSION_CODES.M);
	}

	public static boolean setRingerVibration(boolean status) {
		Context context = AppClass.getContext();
		boolean success = false;

		// Before API 16 the AudioManager vibrate setting is used; from API 16 the
		// VIBRATE_WHEN_RINGING system setting is written as 1 or 0.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			AudioManager audioManager =
					(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
											   status
													   ? AudioManager.VIBRATE_SETTING_ON
													   : AudioManager.VIBRATE_SETTING_OFF);
				success = true;
			}
		} else {
			try {
				Settings.System.putInt(context.getContentResolver(),
									   Settings.System.VIBRATE_WHEN_RINGING,
									   status ? 1 : 0);
				// success only records that the write did not throw.
				success = true;
			} catch (SecurityException | IllegalArgumentException ignored) {
			}
		}

		return success;
	}

	public static boolean isRingerVibrationEnabled() {
		Context context = AppClass.getContext();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			AudioManager audioManager =
					(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			return audioManager != null
					&& audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)
					== AudioManager.VIBRATE_SETTING_ON;
		} else {
			// A missing setting reads as 0, meaning disabled.
			return Settings.System.getInt(context.getContentResolver(),
					Settings.System.VIBRATE_WHEN_RINGING, 0) == 1;
		}
	}

	public static boolean isLocationEnabled() {

		Context context = AppClass.getContext();

		// With fine-location permission, the GPS provider's state decides directly; a
		// SecurityException falls through to the settings checks below.
		if (PermissionUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
			LocationManager locationManager =
					(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			// this way is fine when android.permission.ACCESS_FINE_LOCATION permission is granted
			if (locationManager == null) {
				return false;
			}
			try {
				return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (SecurityException ignored) {
				// fall back to the settings check below
			}
		}

		// Without the permission, or after the provider check throws, the answer comes from the
		// secure settings instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			String locationProviders = Settings.Secure.getString(context.getContentResolver(),
																 Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

			// An empty or missing provider list reaches the final false.
			if (!TextUtils.isEmpty(locationProviders)) {
				return locationProviders.contains(LocationManager.GPS_PROVIDER);
			}
		} else {
			try {
				int state =
						Settings.Secure.getInt(context.getContentResolver(),
											   Settings.Secure.LOCATION_MODE);

				// Only modes that use GPS count, so battery-saving mode reports false.
				return state == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
					   || state == Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
			} catch (final Settings.SettingNotFoundException ignore) { }
		}

		return false;
	}

	public static boolean isMusicPlaying() {
		AudioManager audioManager =
				(AudioManager) AppClass.getContext().getSystemService(Context.AUDIO_SERVICE);

		// False when the audio service is missing.
		return audioManager != null && audioManager.isMusicActive();
	}

}
