/*
 * Closes the cross-promotion activity it was built with through the companion's closeActivity and
 * does nothing else; unlike NotNowClickListener it stores no do-not-show flag.
 */
package unnamed;

import android.view.View;

import com.brarilia.optimizer.base.activities.CrossPromoActivity;

/**
 * Close button of the cross-promotion screen.
 */
public final class CloseClickListener implements View.OnClickListener {
    private final CrossPromoActivity activity;

    public CloseClickListener(CrossPromoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CrossPromoActivity.Companion.closeActivity(activity);
    }
}
