/*
 * Captures the device's current network name and locale when constructed. Static helpers read the
 * tablet resource flag and build an app version string from the package info. The constructor
 * checks permissions before using system services and reads each value once, so a new instance is
 * needed to see later changes.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

public final class DeviceNetworkInfo {
    /**
     * {@link Locale} reflecting the current language in use.
     */
    public Locale locale;

    /**
     * Name of the network the device is currently connected to.
     */
    public String networkName;

    public DeviceNetworkInfo(Context context) {
        // Stays null when no active network is connected, and becomes empty when a needed
        // permission is missing.
        String networkName = null;
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            networkName = "";
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        TelephonyManager telephonyManager =
                                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        networkName = telephonyManager.getNetworkOperatorName();
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
                                != PackageManager.PERMISSION_GRANTED) {
                            networkName = "";
                        } else {
                            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            // The SSID often comes wrapped in double quotes. The regex strips one
                            // leading and one trailing quote, so a quoted Home becomes Home.
                            networkName = wifiInfo.getSSID().replaceAll("^\"|\"$", "");
                        }
                        break;
                    default:
                        // Connection types other than mobile and wifi fall back to the type's
                        // name.
                        networkName = info.getTypeName();
                        break;
                }
            }
        }
        this.networkName = networkName;
        locale = context.getResources().getConfiguration().locale;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo info = null;
        try {
            PackageManager manager = context.getPackageManager();
            // Flags 0 request only the basic package fields, which include the version name and
            // code.
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore exception
        }

        return info;
    }

    public static String getAppVersion(Context context) {
        String appVersion = "";

        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            // Joins the version name and code with a dot: versionName 4.2 and versionCode 17 give
            // "4.2.17". Locale.US keeps the digits ASCII whatever the device locale is.
            appVersion = String.format(Locale.US, "%s.%d", packageInfo.versionName, packageInfo.versionCode);
        }

        return appVersion;
    }
}
