/*
 * Estimates battery drain from per-component power figures. At class load, values read through
 * reflection from the hidden PowerProfile class replace the built-in defaults.
 * estimateHoursRemaining then adds up the draw of the components that SystemSettings reports as on
 * and divides a share of the battery capacity by a scaled total. The static block calls
 * AppClass.getContext(), so that context must be ready before this class is first used.
 */
package unnamed;

import android.content.Context;

import com.brarilia.optimizer.base.AppClass;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PowerModel {
	private static final String TAG = "zw";
	// parameters for power model must be determined on different devices
	// power consumption of the components
	private static float cpuAwakePower = 20.0f;
	private static float cpuActivePower = 130.0f;
	private static float wifiOnPower = 3.0f;
	private static float wifiActivePower = 115.0f;
	private static float gpsOnPower = 60.0f;
	private static float bluetoothOnPower = 1.4f;
	private static float bluetoothActivePower = 14f;
	private static float radioOnPower = 4.0f;
	private static float radioActivePower = 230.0f;
	private static float screenOnPower = 200.0f;
	private static float screenFullPower = 300.0f;
	private static float audioDspPower = 22.7f;
	// battery capacity
	private static float batteryCapacity = 1350.0f;

	static {
		// All values are read before any field is assigned, so an exception from any lookup or
		// read leaves every default in place.
		try {
			// check if PowerProfile class and its constructor is available
			Class powerProfileClazz = Class.forName("com.android.internal.os.PowerProfile");
			Constructor
					newPowerProfileClassConstructor =
					powerProfileClazz.getConstructor(Context.class);
			Object newPowerProfileClassObject =
					newPowerProfileClassConstructor.newInstance(AppClass.getContext());
			// check if the PowerProfile class contains parameter we wanted to use
			Method method =
					Class.forName("com.android.internal.os.PowerProfile")
						 .getMethod("getAveragePower", String.class);
			double cpuAwake = (double) method.invoke(newPowerProfileClassObject, "cpu.awake");
			double cpuActive =
					(double) method.invoke(newPowerProfileClassObject, "cpu.active");
			double wifiOn = (double) method.invoke(newPowerProfileClassObject, "wifi.on");
			double wifiActive =
					(double) method.invoke(newPowerProfileClassObject, "wifi.active");
			double gpsOn = (double) method.invoke(newPowerProfileClassObject, "gps.on");
			double bluetoothOn =
					(double) method.invoke(newPowerProfileClassObject, "bluetooth.on");
			double bluetoothActive =
					(double) method.invoke(newPowerProfileClassObject, "bluetooth.active");
			double radioOn = (double) method.invoke(newPowerProfileClassObject, "radio.on");
			double radioActive =
					(double) method.invoke(newPowerProfileClassObject, "radio.active");
			double screenOn =
					(double) method.invoke(newPowerProfileClassObject, "screen.on");
			double screenFull =
					(double) method.invoke(newPowerProfileClassObject, "screen.full");
			double audioDsp = (double) method.invoke(newPowerProfileClassObject, "dsp.audio");
			double batteryCap =
					(double) method.invoke(newPowerProfileClassObject, "battery.capacity");

			// Each component value passes through isValidPowerValue and keeps its default when
			// rejected; battery capacity is taken without that check.
			if (isValidPowerValue(cpuAwake)) {
				cpuAwakePower = (float) cpuAwake;
			}

			if (isValidPowerValue(cpuActive)) {
				cpuActivePower = (float) cpuActive;
			}

			if (isValidPowerValue(wifiOn)) {
				wifiOnPower = (float) wifiOn;
			}

			if (isValidPowerValue(wifiActive)) {
				wifiActivePower = (float) wifiActive;
			}

			if (isValidPowerValue(gpsOn)) {
				gpsOnPower = (float) gpsOn;
			}

			if (isValidPowerValue(bluetoothOn)) {
				bluetoothOnPower = (float) bluetoothOn;
			}

			if (isValidPowerValue(bluetoothActive)) {
				bluetoothActivePower = (float) bluetoothActive;
			}

			if (isValidPowerValue(radioOn)) {
				radioOnPower = (float) radioOn;
			}

			if (isValidPowerValue(radioActive)) {
				radioActivePower = (float) radioActive;
			}

			if (isValidPowerValue(screenOn)) {
				screenOnPower = (float) screenOn;
			}

			if (isValidPowerValue(screenFull)) {
				screenFullPower = (float) screenFull;
			}

			if (isValidPowerValue(audioDsp)) {
				audioDspPower = (float) audioDsp;
			}

			batteryCapacity = (float) batteryCap;
		} catch (final NoSuchMethodException e) {
		} catch (final ClassNotFoundException e) {
		} catch (final InstantiationException e) {
		} catch (final IllegalArgumentException e) {
		} catch (final IllegalAccessException e) {
		} catch (final InvocationTargetException e) {
		}
	}

	public static float getBatteryCapacity() {
		return batteryCapacity;
	}

	/**
	 * Sum of the awake and active CPU figures, the same CPU term that estimateHoursRemaining uses.
	 */
	public static float getCpuPower() {
		return cpuAwakePower + cpuActivePower;
	}

	// estimate the power consumption of data transmission
	public static float getRadioPower() {
		float perDataMode = radioOnPower + radioActivePower;
		float perWifiMode = wifiOnPower + wifiActivePower;
		// Averages two figures: the mobile-data sum and the Wi-Fi sum, each divided by 3600 and
		// then by its own fixed divisor.
		return ((perDataMode / 3600f / 87500f) + (perWifiMode / 3600f / 312500f)) / 2f;
	}

	/**
	 * @param currentBatteryLevel 0 ~ 100 (representing the percentage, such as 10 -> 10%)
	 * @return time remaining in hours (1 -> 1 hour)
	 */
	protected static float estimateHoursRemaining(float currentBatteryLevel) {
		// Reads each component's state live on every call, so the result follows the current
		// Wi-Fi, data, location, Bluetooth, brightness and music state.
		float cpuPower = (cpuAwakePower + cpuActivePower);
		float wifiPower =
				SystemSettings.isWifiEnabled() ? wifiActivePower + wifiOnPower : 0;
		float dataPower =
				SystemSettings.isMobileDataEnabled() ? radioActivePower + radioOnPower : 0;
		float gpsPower =
				SystemSettings.isLocationEnabled() ? gpsOnPower : 0;
		float bluetoothPower =
				SystemSettings.isBluetoothEnabled() ? bluetoothActivePower + bluetoothOnPower
						: 0;
		// Brightness 0..100 becomes a fraction, so screen power runs from screenOnPower at 0% to
		// screenOnPower plus screenFullPower at 100%.
		float brightnessPct = SystemSettings.getBrightnessLevel() / 100f;
		float screenPower = screenOnPower + (screenFullPower * brightnessPct);
		float audioPower = SystemSettings.isMusicPlaying() ? audioDspPower : 0;

		// total power
		float totalPower =
				cpuPower + wifiPower + dataPower + gpsPower + bluetoothPower + screenPower
				+ audioPower;
		// With the defaults, 50% charge, 50% brightness and radios, GPS, Bluetooth and audio all
		// off, the total is 150 + 350 = 500, so 1350 * 0.5 / (500 / 24 * 5) = 675 / 104.17, about
		// 6.5 hours.
		float estimatedHours = batteryCapacity * (currentBatteryLevel / 100.0f)
				/ (totalPower / 24.0f * 5.0f);

		return estimatedHours;
	}

	/**
	 * Rejects exactly 0.1 and 0.2; every other value, including 0 or a negative, is accepted.
	 */
	private static boolean isValidPowerValue(double power) {
		return power != 0.1 && power != 0.2;
	}
}
