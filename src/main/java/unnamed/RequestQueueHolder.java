/*
 * Provides one process-wide Volley request queue, built and started on first use, with no response
 * cache.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

public final class RequestQueueHolder extends RequestQueue {

    private static RequestQueueHolder instance;

    private RequestQueueHolder(Cache cache, Network network) {
        super(cache, network);
    }

    /**
     * Synchronized so that two callers arriving at the same time cannot build two queues.
     */
    public static synchronized RequestQueueHolder getInstance(Context context) {
        if (instance == null) {
            HurlStack stack;
            // The pins are read only when the queue is first built. Later changes to
            // ServerConfig.pinnedHashes, such as from setEnvironment, do not reach a queue that
            // already exists.
            if (ServerConfig.pinnedHashes != null) {
                stack = new HurlStack(null, PinnedSocketFactories.create(context, ServerConfig.pinnedHashes));
            } else {
                stack = new HurlStack();
            }
            Network network = new BasicNetwork(stack);
            instance = new RequestQueueHolder(new NoCache(), network);
            instance.start();
        }
        return instance;
    }

}
