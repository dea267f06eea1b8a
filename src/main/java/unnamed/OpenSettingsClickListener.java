/*
 * Handles the OK button of launchUpgrade's missing-account dialog by opening the add-account
 * screen with request code 9. onActivityResult then re-runs launchUpgrade once an account exists.
 * The only constructor sets the flag true, so code 8 is never used from here.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;

final class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    final BaseUpgradeActivity activity;
    final boolean useSettingsRequestCode;

    OpenSettingsClickListener(BaseUpgradeActivity activity) {
        this.activity = activity;
        this.useSettingsRequestCode = true;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            this.activity.startActivityForResult(AccountUtils.createAddAccountIntent(), this.useSettingsRequestCode ? 9 : 8);
        } catch (ActivityNotFoundException e) {
            (new AlertDialogFragment.Builder(this.activity)).setIcon().setTitle(2131886850).setMessage(2131886796).setPositiveButton(android.R.string.ok, null).show(this.activity.getSupportFragmentManager());
        }
    }
}
