/*
 * Records the user's opt-out from the cross-promotion screen in preferences, then closes the
 * screen through the same companion call as the close button.
 */
package unnamed;

import android.view.View;

import com.brarilia.optimizer.base.activities.CrossPromoActivity;

/**
 * "Not now" on the cross-promotion screen: stores the flag that startIfNotDismissed reads, then closes.
 */
public final class NotNowClickListener implements View.OnClickListener {
    private final CrossPromoActivity activity;

    public NotNowClickListener(CrossPromoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This key text must match the one startIfNotDismissed reads, or the opt-out has no
        // effect.
        PreferenceUtils.putBoolean(activity, "crossPromoDoNotShow", true);
        CrossPromoActivity.Companion.closeActivity(activity);
    }
}
