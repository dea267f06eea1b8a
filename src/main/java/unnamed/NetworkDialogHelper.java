package unnamed;

import android.content.Intent;
import android.view.View;

/**
 * A utility class to style and show network related dialogs.
 */
public class NetworkDialogHelper {
    private static final String TAG = "wa";

    /**
     * Method showing network not present dialog.
     *
     * @param activity the activity that shows the dialog.
     */
    public static void showNoNetworkDialog(final BaseActivity activity) {
        int message = R.string.PleaseEnableNetwork;
        int title = R.string.NoNetworkAvailable;
        // Opens the system settings. The dialog then closes, because a positive click always
        // dismisses it.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Send user to android settings page
                activity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
            }
        };
        // Cancel has no listener, so it only closes the dialog.
        new AlertDialogFragment.Builder(activity).setTitle(title).setMessage(message)
                .setNegativeButton(R.string.Cancel, null).
                        setPositiveButton(R.string.goto_settings, R.drawable.settings_icon, listener).show(activity.getSupportFragmentManager());
    }
}
