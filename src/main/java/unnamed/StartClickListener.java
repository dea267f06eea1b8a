/*
 * Forwards each click to the companion's openPromoLink, passing the activity captured at
 * construction; the clicked view itself is never used.
 */
package unnamed;

import android.view.View;

import com.brarilia.optimizer.base.activities.CrossPromoActivity;

/**
 * Start button of the cross-promotion screen: opens the promotion page.
 */
public final class StartClickListener implements View.OnClickListener {
    private final CrossPromoActivity activity;

    public StartClickListener(CrossPromoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CrossPromoActivity.Companion.openPromoLink(activity);
    }
}
