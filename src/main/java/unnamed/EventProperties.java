/*
 * Collects an event's properties as a JSONObject. Every typed put and named helper funnels into
 * add, which stores the value through the parent's put, swallows a rejection and returns this so
 * calls can be chained.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The properties of one tracked event. A property that cannot be stored (a NaN or infinite number) is left out.
 */
public class EventProperties extends JSONObject {

    public EventProperties putString(String key, String value) {
        return add(key, value);
    }

    public EventProperties putInt(String key, int value) {
        return add(key, value);
    }

    public EventProperties addProperty(String key, String value) {
        return add(key, value);
    }

    public EventProperties add(String key, Object value) {
        try {
            // This must be super.put: the overridden put delegates back to add, so calling it here
            // would recurse without end.
            super.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    @Override
    public EventProperties put(String key, Object value) {
        return add(key, value);
    }

    @Override
    public EventProperties put(String key, int value) {
        return add(key, value);
    }

    @Override
    public EventProperties put(String key, long value) {
        return add(key, value);
    }

    @Override
    public EventProperties put(String key, double value) {
        return add(key, value);
    }

    @Override
    public EventProperties put(String key, boolean value) {
        return add(key, value);
    }
}
