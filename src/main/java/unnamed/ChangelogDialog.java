/*
 * Shows a changelog dialog once. enableChangelog stores a flag in the default preferences, and the
 * next showChangelog call consumes it. showChangelog builds a versioned title and a dash-led list
 * from the changes string array, shows the dialog, then removes the flag and returns true.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;

public class ChangelogDialog {

    private static final String TAG = "xe";

    private static final String PREF_SHOULD_SHOW = "pref_should_show";

    public static void enableChangelog(Context context) {
        PreferenceUtils.putBoolean(context, PREF_SHOULD_SHOW, true);
    }

    /**
     * Shows the dialog with the changelog
     */
    public static boolean showChangelog(BaseActivity activity) {
        // check if we should show change log
        if (!PreferenceUtils.hasKey(activity, PREF_SHOULD_SHOW)) {
            // Only whether the key exists matters, not its stored value.
            return false;
        }

        PackageInfo info = null;
        String header = "";
        try {
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            // For versionName 2.3 and versionCode 41 this gives "\nv2.3(41)", which puts the
            // version on a second title line. If the lookup fails, the header stays empty.
            header = "\nv" + info.versionName + "(" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }

        try {
            String[] changes = activity.getResources().getStringArray(R.array.changes);
            if (changes.length == 0) {
                // Returning here skips the flag removal below, so the dialog stays pending for a
                // later call.
                return false;
            }

            String title = activity.getString(R.string.changelogTitle) + header;
            String buttonTitle = activity.getString(R.string.changelogButtonTitle);
            String bulletPoints = "- " + TextUtils.join("\n -", changes);
            new AlertDialogFragment.Builder(activity)
                    .setIcon()
                    .setTitle(title)
                    .setMessageAndGravity(bulletPoints, Gravity.NO_GRAVITY)
                    .setPositiveButton(buttonTitle,
                            0, R.color.dialog_btn_text_green, null)
                    .show(activity.getFragmentManagerCompat());
        } catch (Resources.NotFoundException e) {
            // do nothing
        }

        // mark as seen
        PreferenceUtils.remove(activity, PREF_SHOULD_SHOW);

        return true;
    }
}
