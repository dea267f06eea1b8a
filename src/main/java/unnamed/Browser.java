/*
 * Starts an ACTION_VIEW intent for the parsed URL. When no app can handle it, startActivity throws
 * ActivityNotFoundException.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens web pages in the browser.
 */
public final class Browser {

    private Browser() {
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
