/*
 * Gives callers a resolve check to run before the plain start, because startActivity here adds no
 * check or catch of its own.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Helpers for starting intents.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * True when some activity on the device handles the intent.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        // Only asks the package manager; nothing is started.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Starts the intent; ActivityNotFoundException reaches the caller when nothing handles it.
     */
    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
