package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

/**
 * Singleton that sends tracked events to Mixpanel.
 */
public class MixpanelTracker {
    private static final String TAG = "vw";

    /**
     * Decides whether events may be tracked.
     */
    public interface TrackingCheck {
        boolean shouldTrack();
    }

    public MixpanelAPI client = null;
    private static MixpanelTracker instance = null;
    private TrackingCheck trackingCheck;
    private Context context;

    /**
     * A null or empty token throws before any client is created.
     */
    private MixpanelTracker(Context context, String projectToken) {
        if (TextUtils.isEmpty(projectToken))
            throw new IllegalArgumentException("Invalid initialization arguments");
        this.context = context;
        client = MixpanelAPI.getInstance(context, projectToken);
        trackingCheck = null;
    }

    /**
     * Throws until initialize has run once.
     */
    public static MixpanelTracker getInstance() {
        if (instance == null)
            throw new IllegalStateException("Mixpanel was not initialized yet");
        return instance;
    }

    /**
     * Only the first call creates the tracker, and later calls with another token are ignored. The
     * application context is kept so the singleton does not hold on to an activity.
     */
    public static void initialize(Context context, String projectToken) {
        if (instance == null) {
            instance = new MixpanelTracker(context.getApplicationContext(), projectToken);
        }
    }

    /**
     * Tracks an event with the given properties. Without a tracking check, every event is tracked.
     *
     * @param eventType event whose name is sent.
     */
    public final void track(EventType eventType, JSONObject props) {
        if (trackingCheck != null ? trackingCheck.shouldTrack() : true) {
            if (client == null) {
                return;
            }
            client.track(eventType.name, props);

            StringBuilder sb = new StringBuilder("Tracked : ").append(eventType.name);
        }
    }
}
