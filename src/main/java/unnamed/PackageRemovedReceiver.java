/*
 * Reacts to package-removal broadcasts. When a package whose name starts with a fixed prefix is
 * fully uninstalled rather than replaced, it builds a JSON object holding this app's label and the
 * removed package's name.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageRemovedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            // The scheme-specific part of the broadcast's data URI is the package name.
            final String app = intent.getData().getEncodedSchemeSpecificPart();
            // EXTRA_REPLACING is true during an update, so upgrades are not handled as removals.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) && app.startsWith("com.brarilia.")) {
                JSONObject properties = new JSONObject();
                try {
                    properties.put("source", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
                    properties.put("apk", app);
                } catch (JSONException ignored) {
                }
            }
        }
    }
}
