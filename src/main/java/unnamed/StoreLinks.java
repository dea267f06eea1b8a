/*
 * Builds app-store links based on the package that installed this app, as reported by
 * PackageManager.
 */
package unnamed;

import android.content.Context;

/**
 * Helpers to determine where to download the app.
 * <p>
 * further it outputs the right link based on last installer
 */
public class StoreLinks {
    public static final String TAG = "abj";

    /**
     * Returns null when no installer is recorded, for example after an adb install. Both equality
     * checks then fail and the default branch is taken.
     */
    private static String getInstallerPackage(Context context) {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    public static String getStoreUrlPrefix(Context context) {
        final String installerPackage = getInstallerPackage(context);
        final boolean isPlayStore = "com.android.vending".equals(installerPackage);
        final boolean isAmazon = "com.amazon.venezia".equals(installerPackage);

        final String storeUrlPrefix;
        if (isPlayStore) {
            storeUrlPrefix = "market://details?id=";
        } else if (isAmazon) {
            storeUrlPrefix = "amzn://apps/android?p=";
        } else {
            // Default to Play Store.
            storeUrlPrefix = "http://play.google.com/store/apps/details?id=";
        }

        return storeUrlPrefix;
    }

    /**
     * The branch order differs from getStoreUrlPrefix. The other recognized store gets a web link
     * with this package appended. Play Store installs get a fixed page that carries no package id.
     * Anything else gets the Play Store web page for this package.
     */
    public static String getDownloadLink(Context context) {
        final String installerPackage = getInstallerPackage(context);
        final String packageName = context.getPackageName();

        final StringBuilder linkBuilder = new StringBuilder();
        final boolean isAmazonStore = "com.amazon.venezia".equals(installerPackage);
        final boolean isGooglePlayStore = "com.android.vending".equals(installerPackage);

        if (isAmazonStore) {
            linkBuilder.append("http://www.amazon.com/gp/mas/dl/android?p=");
            linkBuilder.append(packageName);
        } else if (isGooglePlayStore) {
            linkBuilder.append("https://www.vendor.example").append("/").append("en").append("/").append("optimizer_download");
        } else {
            linkBuilder.append("http://play.google.com/store/apps/details?id=");
            linkBuilder.append(packageName);
        }
        new StringBuilder("OPTIMIZER APP DOWNLOAD LINK: ").append(linkBuilder.toString());
        return linkBuilder.toString();
    }
}
