package unnamed;

import android.content.Context;

/**
 * Holds the app-wide request queue used for network requests.
 *
 */
public final class ServiceSingleton extends HttpRequestQueue {

    /**
     * The app-wide request queue.
     */
    private static HttpRequestQueue instance;

    /**
     * Returns the app-wide request queue, creating it on first use.
     * 
     * @param context Caller's Android {@link Context}
     * @return The shared {@link HttpRequestQueue} object
     */
    public static synchronized HttpRequestQueue getInstance(Context context) {
        // Synchronized, so concurrent first calls still create only one queue. Only the first
        // caller's context is used; later contexts are ignored.
        if (instance == null) {
            instance = RequestQueueFactory.newRequestQueue(context);
        }
        return instance;
    }

    protected ServiceSingleton() {
        super((RequestCache) null, (RequestNetwork) null, (byte) 0);
    }
}
