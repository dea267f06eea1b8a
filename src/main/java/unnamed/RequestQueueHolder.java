package unnamed;

import android.content.Context;

public final class RequestQueueHolder extends NetworkRequestQueue {

    private static RequestQueueHolder instance;

    private RequestQueueHolder(RequestCache cache, HttpNetwork network) {
        super(cache, network);
    }

    /**
     * Lazily builds one shared queue; synchronized so concurrent first calls create only one. The
     * pins are read only here, so later environment changes do not reach this queue.
     */
    public static synchronized RequestQueueHolder getInstance(Context context) {
        if (instance == null) {
            UrlConnectionStack socketFactory;
            // With no hashes configured, the stack is built without a pinned socket factory.
            if (ServerConfig.pinnedHashes != null) {
                socketFactory = new UrlConnectionStack(PinnedSocketFactories.create(context, ServerConfig.pinnedHashes));
            } else {
                socketFactory = new UrlConnectionStack();
            }
            HttpNetwork network = new BasicHttpNetwork(socketFactory);
            instance = new RequestQueueHolder(new DefaultRequestCache(), network);
            instance.start();
        }
        return instance;
    }

}
