package unnamed;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app-wide request queue used for network requests.
 *
 */
public final class ServiceSingleton extends RequestQueue {

    /**
     * The app-wide request queue.
     */
    private static RequestQueue instance;

    /**
     * Returns the app-wide request queue, creating it on first use.
     * 
     * @param context Caller's Android {@link Context}
     * @return The shared {@link RequestQueue} object
     */
    public static synchronized RequestQueue getInstance(Context context) {
        // Synchronized, so concurrent first calls still create only one queue. Only the first
        // caller's context is used; later contexts are ignored.
        if (instance == null) {
            instance = Volley.newRequestQueue(context);
        }
        return instance;
    }

    protected ServiceSingleton() {
        super(null, null, 0);
    }
}
