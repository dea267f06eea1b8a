package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a screen of the app.
 */
public final class ActivityNav {

    public static void start(Context context, Class<?> screen) {
        context.startActivity(new Intent(context, screen));
    }
}
