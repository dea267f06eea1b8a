package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.crashlytics.android.CrashlyticsInitProvider;

/**
 * <p>
 * Controller for checking whether crashlytics collection of crash reports is disabled or not, by reading the
 * application's meta-data. Collection is enabled unless the meta-data turns it off.
 *
 */

public final class CrashlyticsCollectionChecker implements CrashlyticsInitProvider.a {

    /**
     * Returns false only when the meta-data flag is explicitly false. Missing meta-data or a
     * missing package counts as enabled.
     */
    @Override
    public final boolean a(Context context) {

        try {
            final String packageName = context.getPackageName();
            final PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                // getBoolean returns the default true when the key is absent or not a boolean.
                return metaData.getBoolean("firebase_crashlytics_collection_enabled", true);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return true;
    }
}
