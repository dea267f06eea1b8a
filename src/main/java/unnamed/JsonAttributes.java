/*
 * Map of attributes that renders itself as JSON text via JSONObject.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

final class JsonAttributes {

    Map<String, Object> attributes;

    @Override
    public final String toString() {
        return new JSONObject(this.attributes).toString();
    }
}
