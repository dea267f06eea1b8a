/*
 * Opens an app's store page with optional campaign tracking. It picks a Play Store, Amazon or web
 * URL by the package that installed this app. openStoreWithTracking encodes the utm values into
 * one referrer parameter, builds the URI and starts a view intent, showing a toast if no activity
 * handles it. Separate helpers return the store prefix, check whether a package is installed and
 * read this app's version code.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

public class StoreLinker {
    
    private static final String TAG = "ww";

    /**
     * Cross-links use the fixed medium "crosslink" and no campaign.
     */
    public static void openStore(Context context, String appId, String referralSite) {
        openStoreWithTracking(context, appId, referralSite, "crosslink", null);
    }

    public static void openStoreWithTracking(Context context, String appId, String utmSource,
                                             String utmMedium, String utmCampaign) {
        // Without an app id, no URI is built and nothing opens.
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        String appIntentUrl;
        // referrer parameters appended to the store link
        if (!TextUtils.isEmpty(utmSource)) {
            appIntentUrl = "&referrer=utm_source%3D" + utmSource;
        } else {
            appIntentUrl = "";
        }
        // With no source, the first of these opens the referrer parameter instead.
        if (!TextUtils.isEmpty(utmMedium)) {
            // %3D and %26 are URL-encoded = and &, so one referrer value holds all the pairs.
            // Source "app" with medium "crosslink" gives
            // "&referrer=utm_source%3Dapp%26utm_medium%3Dcrosslink".
            appIntentUrl += (appIntentUrl.isEmpty() ? "&referrer=" : "%26") + "utm_medium%3D" + utmMedium;
        }
        if (!TextUtils.isEmpty(utmCampaign)) {
            appIntentUrl += (appIntentUrl.isEmpty() ? "&referrer=" : "%26") + "utm_campaign%3D" + utmCampaign;
        }
        try {
            StringBuilder store = new StringBuilder();
            String storePrefix;
            String packageName = getInstallerPackage(context);
            // Calling equals on the literal handles a null installer name, which falls through to
            // the web URL.
            if ("com.android.vending".equals(packageName)) {
                storePrefix = "market://details?id=";
            } else if ("com.amazon.venezia".equals(packageName)) {
                storePrefix = "amzn://apps/android?p=";
            } else {
                storePrefix = "http://play.google.com/store/apps/details?id=";
            }
            Uri uri = Uri.parse(
                    store.append(storePrefix).append(appId).append(appIntentUrl).toString());
            // NEW_TASK lets the intent start from a context that is not an activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            IntentUtils.startActivity(context, intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context,
                    context.getString(R.string.no_browser_installed), Toast.LENGTH_LONG).show();
        }
    }

    private static String getInstallerPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        // The package manager may return null here when no installer is recorded.
        return pm.getInstallerPackageName(context.getPackageName());
    }

    public static String getStoreUrlPrefix(Context context) {
        String storePrefix;
        String installerPackage = getInstallerPackage(context);
        // Unlike openStoreWithTracking, this uses the installer's scheme only if the installer is
        // present on the device. Otherwise it uses the web prefix.
        if (isPackageInstalled(context, installerPackage)) {
            if ("com.android.vending".equals(installerPackage)) {
                storePrefix = "market://details?id=";
            } else if ("com.amazon.venezia".equals(installerPackage)) {
                storePrefix = "amzn://apps/android?p=";
            } else {
                storePrefix = "http://play.google.com/store/apps/details?id=";
            }
        } else {
            storePrefix = "http://play.google.com/store/apps/details?id=";
        }
        return storePrefix;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        // -1 is returned if this app's own package info cannot be found.
        int versionCode = -1;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return versionCode;
    }
}
