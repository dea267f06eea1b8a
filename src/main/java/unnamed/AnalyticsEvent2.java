package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The properties of one tracked event. A property that cannot be stored (a NaN or infinite number) is left out.
 */
public class AnalyticsEvent2 extends JSONObject {

    public AnalyticsEvent2 putString(String key, String value) {
        return add(key, value);
    }

    public AnalyticsEvent2 putInt(String key, int value) {
        return add(key, value);
    }

    public AnalyticsEvent2 addProperty(String key, String value) {
        return add(key, value);
    }

    public AnalyticsEvent2 add(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    @Override
    public AnalyticsEvent2 put(String key, Object value) {
        return add(key, value);
    }

    @Override
    public AnalyticsEvent2 put(String key, int value) {
        return add(key, value);
    }

    @Override
    public AnalyticsEvent2 put(String key, long value) {
        return add(key, value);
    }

    @Override
    public AnalyticsEvent2 put(String key, double value) {
        return add(key, value);
    }

    @Override
    public AnalyticsEvent2 put(String key, boolean value) {
        return add(key, value);
    }
}
