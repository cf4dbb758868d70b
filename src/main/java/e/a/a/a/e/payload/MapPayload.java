/*
 * Event payload carrying free-form string extras, written as a six-element positional array.
 */
package e.a.a.a.e.payload;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapPayload extends BasePayload {

    public MapPayload(long timestamp, long duration, String tag, Map<String, String> extras) {
        super(timestamp, duration, tag, extras);
    }

    @Override
    public JSONArray toJsonArray() {
        JSONArray jsonArray = new JSONArray();
        try {
            // The order is recordId, timestamp, duration, tag, extras object, uid; uid comes last
            // here, unlike in ErrorPayload.
            jsonArray.put(this.recordId);
            jsonArray.put(this.timestamp);
            jsonArray.put(this.duration);
            jsonArray.put(this.tag);
            JSONObject extrasObject = new JSONObject();
            // A failing put, such as one with a null key, stops the copy but keeps the entries
            // added so far, and the partial object is still appended.
            try {
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    extrasObject.put(entry.getKey(), entry.getValue());
                }
            } catch (Exception ignored) {
            }
            jsonArray.put(extrasObject);
            jsonArray.put(uid);

        } catch (Exception ignored) {
        }
        return jsonArray;
    }

}
