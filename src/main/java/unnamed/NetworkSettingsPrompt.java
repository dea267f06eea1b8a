package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Convenience class to prompt the user to take action on some network-related
 * issues.
 */
public final class NetworkSettingsPrompt {

    /**
     * Show a dialog asking the user whether they want to navigate to the
     * device settings page to enable the network connectivity.
     * 
     * @param activity
     *            the activity that will be the parent for the dialog
     */
    public static void showNetworkDialog(Activity activity) {
        final int message = R.string.PleaseEnableNetwork;
        // The activity must be a BaseActivity, since the dialog is shown through its dialog
        // fragment manager. Any other activity throws ClassCastException here.
        final BaseActivity baseActivity = (BaseActivity) activity;
        final int title = R.string.NoNetworkAvailable;
        // Shared by both buttons. Only the positive button opens the system settings screen.
        final View.OnClickListener buttonListener = new View.OnClickListener() {

            @Override
            public void onClick(View button) {
                if (button.getId() == R.id.btn_positive) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    baseActivity.startActivity(intent);
                }
            }
        };
        AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(baseActivity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.Cancel, buttonListener)
                .setPositiveButton(R.string.goto_settings, R.drawable.settings_icon, buttonListener);
        dialogBuilder.show(baseActivity.getFragmentManagerCompat());
    }
}
