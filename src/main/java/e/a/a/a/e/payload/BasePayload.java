/*
 * Holds the common fields of a recorded event; each subclass flattens them into a positional JSON
 * array through toJsonArray.
 */
package e.a.a.a.e.payload;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import sdk.util.SdkUtils;

public abstract class BasePayload {
    public Long recordId;
    public long timestamp;
    public long duration;
    public String tag;
    public Map<String, String> extras;
    public long uid;

    public BasePayload(long timestamp, long duration, String tag, Map<String, String> extras) {
        this.timestamp = timestamp;
        this.duration = duration;
        this.tag = tag;
        // Null extras become an empty map, so extras is never null after construction.
        if (extras == null) {
            this.extras = new HashMap<>();
        } else {
            this.extras = extras;
        }
        // uid comes from SdkUtils.currentTimeSeconds at construction, not from any argument.
        this.uid = SdkUtils.currentTimeSeconds();
    }

    public abstract JSONArray toJsonArray();
}
