/*
 * Combines isFinishing and isDestroyed, so a single call tells whether the screen is going away or
 * is already gone.
 */
package unnamed;

import android.app.Activity;

/**
 * Small checks on an activity's state.
 */
public final class ActivityUtils {
    /** True once the activity is closing or closed: it should not start anything new. */
    public static boolean isFinishingOrDestroyed(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }
}
