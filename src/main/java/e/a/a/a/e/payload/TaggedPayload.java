/*
 * Event payload carrying a list of tag strings, written as recordId, timestamp, duration, tag, an
 * object holding the tags, and uid.
 */
package e.a.a.a.e.payload;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaggedPayload extends BasePayload {
    public final List<String> tags;

    public TaggedPayload(long timestamp, long duration, String tag, List<String> tags) {
        super(timestamp, duration, tag, null);
        this.tags = tags;
    }

    @Override
    public JSONArray toJsonArray() {
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(this.recordId);
            jsonArray.put(this.timestamp);
            jsonArray.put(this.duration);
            jsonArray.put(this.tag);
            JSONObject jsonObject = new JSONObject();
            // With null tags the object stays empty and is written as {}.
            if (tags != null) {
                ArrayList<String> quotedTags = new ArrayList<>();
                for (String value : tags) {
                    // Each tag is quoted and the list's toString then joins them, so the "tags"
                    // value is one string: for example, tags a and b become the text ["a", "b"],
                    // not a JSON array.
                    quotedTags.add(JSONObject.quote(value));
                }
                jsonObject.put("tags", quotedTags.toString());
            }
            jsonArray.put(jsonObject);
            jsonArray.put(this.uid);

        } catch (Exception ignored) {
        }
        return jsonArray;
    }
}
