/*
 * Checks and requests runtime and special permissions for activities and fragments. The three
 * public request methods check their arguments, report a null host to ErrorReporter and hand off
 * to requestPermissionInternal. That method returns whether the permission is already granted and
 * otherwise starts one of three flows: a dialog leading to system settings, a rationale dialog
 * followed by the request, or the request itself. requestPermissionsDirect stores a
 * "key_requested_" flag per permission in the default preferences, and that flag lets
 * requestPermissionInternal later tell a refused permission from one never asked for. Overlay and
 * write-settings checks, with their settings intents, complete the set.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.brarilia.optimizer.base.AppClass;

public class PermissionUtils {
    private static final String TAG = "abv";

    /**
     * True on API 23 and later, where runtime permissions apply. Below it, hasPermission,
     * canWriteSystemSettings and canDrawOverlays all return true.
     */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT > 22;
    }

    /**
     * Uses request code 0. Returns false for a null activity after reporting it.
     */
    public static boolean requestPermission(final BaseActivity activity, final String permission, final String rationale) {
        boolean hasPermission = false;
        if (activity == null) {
            ErrorReporter.report(new NullPointerException("requestPermissionWithRationale 1 - null FragmentActivity received"));
        } else {
            hasPermission = requestPermissionWithRequestCode(activity, permission, rationale, 0);
        }

        return hasPermission;
    }

    /**
     * The result only says whether the permission was already granted when this was called. The
     * user's answer to a request arrives later through the host's permission result callback,
     * carrying requestCode.
     */
    public static boolean requestPermissionWithRequestCode(final BaseActivity activity, final String permission, final String rationale, final int requestCode) {
        boolean hasPermission = false;
        if (activity == null) {
            ErrorReporter.report(new NullPointerException("requestPermissionWithRationale 2 - null FragmentActivity received"));
        } else {
            hasPermission = requestPermissionInternal(activity, null, permission, rationale, requestCode);
        }

        return hasPermission;
    }

    public static boolean requestPermissionFromFragment(final Fragment fragment, final String permission, final String rationale, final int requestCode) {
        // The host activity must be a BaseActivity, or the cast throws ClassCastException. A
        // fragment not attached to an activity gives null here, which is reported and returns
        // false.
        final BaseActivity activity = fragment == null?null:(BaseActivity) fragment.getActivity();
        boolean hasPermission = false;
        if (fragment != null && activity != null) {
            hasPermission = requestPermissionInternal(activity, fragment, permission, rationale, requestCode);
        } else {
            ErrorReporter.report(new NullPointerException(new StringBuilder("requestPermissionWithRationale 3 - fragment null? ").append(fragment == null).toString()));
        }

        return hasPermission;
    }

    private static boolean requestPermissionInternal(final BaseActivity activity, final Fragment fragment, final String permission, final String rationale, final int requestCode) {
        boolean hasPermission = hasPermission(activity, permission);
        if (!hasPermission) {
            // Asked before, no rationale shown and still denied: the system dialog will not appear again
            final boolean systemPermissionDialogDisabled = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && !hasPermission(activity, permission) && SharedPrefsHelper.getBooleanPref(activity, "key_requested_" + permission, false);
            new StringBuilder("isSystemPermissionDialogDisabled ").append(permission).append("? ").append(systemPermissionDialogDisabled);
            // Trace: on the first request no flag is set, so the direct request runs. After one
            // denial shouldShowRequestPermissionRationale turns true and the rationale dialog
            // runs. Once the rationale is false while the flag is set, this branch sends the user
            // to settings instead.
            if (systemPermissionDialogDisabled) {
                final CharSequence permissionNameForLabel = getPermissionGroupName(activity, permission);
                // The message formats the permission group label into a string resource. The
                // positive button opens the general settings screen, not this app's page.
                new AlertDialogFragment.Builder(activity).setTitle(2131886940).setMessageAndGravity(String.format(activity.getString(2131886715), permissionNameForLabel), Gravity.CENTER).setPositiveButton(2131886713, 2131231193, new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        activity.startActivity(new Intent("android.settings.SETTINGS"));
                    }
                }).setNegativeButton(android.R.string.cancel, null).notCancelable().show(activity.getSupportFragmentManager());
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                showRationaleDialog(activity, rationale, new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        requestPermissionsDirect(activity, fragment, requestCode, new String[] { permission });
                    }
                });
            } else {
                // Reached when no rationale is due and the requested flag is unset, so the
                // permission has not gone through requestPermissionsDirect before.
                requestPermissionsDirect(activity, fragment, requestCode, new String[] { permission });
            }
        }

        new StringBuilder("requestPermissionWithRationale ").append(permission).append(", hasPermission: ").append(hasPermission);
        return hasPermission;
    }

    /**
     * True below API 23; from then on it needs the special write-settings grant reported by
     * Settings.System.canWrite.
     */
    public static boolean canWriteSystemSettings(final Context context) {
        return !isMarshmallowOrLater() || Settings.System.canWrite(context);
    }

    public static boolean canDrawOverlays(final Context context) {
        // Starts true so that below API 23 no check is made.
        boolean result = true;
        if(isMarshmallowOrLater()) {
            result = Settings.canDrawOverlays(context);
            // On Android 8.0 and 8.1 a denied result is double-checked by adding a test view
            final boolean tryToAddView = !result && (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1);
            if (tryToAddView) {
                result = canDrawOverlaysByProbe(context);
            }
        }
        return result;
    }

    public static boolean hasLocationPermission(final Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Tries to add a zero-size, transparent, non-focusable and non-touchable window, then removes
     * it at once. Success means overlays can be drawn, and any exception means they cannot.
     */
    private static boolean canDrawOverlaysByProbe(Context context) {
        WindowManager.LayoutParams params;
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The window type is TYPE_APPLICATION_OVERLAY when AndroidVersion.isAfterNougatMr1 is
            // true, and TYPE_SYSTEM_ALERT otherwise.
            params = new WindowManager.LayoutParams(0, 0,
                AndroidVersion.isAfterNougatMr1() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSPARENT);

            View mView = new View(context);
            mView.setLayoutParams(params);
            windowManager.addView(mView, params);
            windowManager.removeView(mView);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Does nothing when writing is already allowed. Otherwise it shows a rationale whose OK button
     * opens the write-settings screen for this app. The grant is not known when this returns, so
     * canWriteSystemSettings has to be checked again later.
     */
    public static void requestWriteSettings(final BaseActivity activity) {
        if(!canWriteSystemSettings(activity)) {
            final CharSequence permissionName = getPermissionGroupName(activity, Manifest.permission.WRITE_SETTINGS);
            showRationaleDialog(
                activity,
                String.format(activity.getString(2131887071), permissionName),
                new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    activity.startActivity(createWriteSettingsIntent(activity));
                }
            });
        }
    }

    /**
     * The package: data URI scopes the settings screen to this app.
     */
    public static Intent createWriteSettingsIntent(final Context context){
        final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        return intent;
    }

    /**
     * Same package-scoped form, here for the overlay grant.
     */
    public static Intent createOverlayPermissionIntent(Context context){
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
    }

    /**
     * Routes through the fragment when one is given, so the result reaches that fragment. It then
     * marks every requested permission in the application's default preferences, whatever the user
     * answers.
     */
    private static void requestPermissionsDirect(final Activity activity, final Fragment fragment, final int requestCode, final String... permissions) {
        if(fragment == null) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            fragment.requestPermissions(permissions, requestCode);
        }

        final AppClass app = AppClass.getInstance();

        for(final String permission : permissions) {
            SharedPrefsHelper.setBooleanPref(app, "key_requested_" + permission, true);
        }

    }

    /**
     * Below API 23 this is always true. A null context is reported and replaced by the application
     * context.
     */
    public static boolean hasPermission(final Context context, final String permission) {
        boolean hasPermission = true;
        if(isMarshmallowOrLater()) {
            Context context1 = context;
            if(context == null) {
                ErrorReporter.report(new NullPointerException("hasPermission - null context received"));
                context1 = AppClass.getInstance();
            }

            hasPermission = ContextCompat.checkSelfPermission(context1, permission) == PackageManager.PERMISSION_GRANTED;
        }

        return hasPermission;
    }

    /**
     * Cancel has no listener, so only OK continues to positiveListener.
     */
    private static void showRationaleDialog(final BaseActivity activity, final String rationale, final View.OnClickListener positiveListener) {

        new AlertDialogFragment.Builder(activity).setTitle(2131886940).setMessageAndGravity(rationale, Gravity.CENTER).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, positiveListener).notCancelable().show(activity.getSupportFragmentManager());
    }

    /**
     * Returns the label of the permission's group. If either lookup throws NameNotFoundException,
     * the prefix is stripped instead, so "android.permission.CAMERA" becomes "CAMERA".
     */
    public static CharSequence getPermissionGroupName(final Context context, final String permission) {
        CharSequence name;
        try {
            final PackageManager pm = context.getPackageManager();
            final PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
            final PermissionGroupInfo groupInfo = pm.getPermissionGroupInfo(permissionInfo.group, 0);

            name = groupInfo.loadLabel(pm);
        } catch (final PackageManager.NameNotFoundException e) {
            name = permission.replace("android.permission.", "");
        }

        new StringBuilder("getPermissionGroupName for ").append(permission).append(": ").append(name);
        return name;
    }
}
