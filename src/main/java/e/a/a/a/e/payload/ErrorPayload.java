/*
 * Records a throwable and its direct cause as an event payload, together with a short hash of the
 * whole stack chain. Messages default to empty strings when they are absent, and stack traces are
 * turned into JSON arrays. toJsonArray writes ten fields in a fixed positional order.
 */
package e.a.a.a.e.payload;

import org.json.JSONArray;

import sdk.util.SdkUtils;

public class ErrorPayload extends BasePayload {

    public String errorMessage;
    public JSONArray errorStack;
    public String causeMessage;
    public JSONArray causeStack;
    public String stackHash;

    public ErrorPayload(long timestamp, long duration, String tag, Throwable error) {
        super(timestamp, duration, tag, null);

        // A null error, or one without a message, yields an empty string rather than null.
        this.errorMessage = (error != null && error.getMessage() != null) ? error.getMessage() : "";
        this.errorStack = SdkUtils.stackTraceToJson(error);

        // Only the immediate cause is stored separately; deeper causes feed only into the hash
        // below.
        Throwable cause = (error != null) ? error.getCause() : null;
        this.causeMessage = (cause != null && cause.getMessage() != null) ? cause.getMessage() : "";
        this.causeStack = SdkUtils.stackTraceToJson(cause);

        // hash over the frames of the whole cause chain
        StringBuilder stringBuilder = new StringBuilder();
        try {
            Throwable e = error;
            while (e != null) {
                StackTraceElement[] elements = e.getStackTrace();
                if (elements != null) {
                    for (int i = 0; i < elements.length; i++) {
                        StackTraceElement element = elements[i];
                        if (element != null) {
                            // The four parts are joined with no separator, and a missing file name
                            // is appended as the text "null".
                            stringBuilder.append(element.getFileName());
                            stringBuilder.append(element.getClassName());
                            stringBuilder.append(element.getMethodName());
                            stringBuilder.append(element.getLineNumber());
                        }
                    }
                    e = e.getCause();
                }
            }
        } catch (Exception ignored) {
        }
        String full = stringBuilder.toString();
        // Takes the hex of String.hashCode. With no error the builder is empty, the hash is 0, and
        // stackHash is "0". Equal traces always give equal hashes, but different traces can
        // collide.
        this.stackHash = Integer.toHexString(full.hashCode());
    }

    @Override
    public JSONArray toJsonArray() {
        JSONArray jsonArray = new JSONArray();
        try {
            // Positions are 0 recordId, 1 timestamp, 2 duration, 3 uid, 4 message, 5 stack, 6
            // cause message, 7 cause stack, 8 hash and 9 tag; uid sits at index 3 here but comes
            // last in MapPayload.
            jsonArray.put(this.recordId);
            jsonArray.put(this.timestamp);
            jsonArray.put(this.duration);
            jsonArray.put(this.uid);
            jsonArray.put(this.errorMessage);
            jsonArray.put(this.errorStack);
            jsonArray.put(this.causeMessage);
            jsonArray.put(this.causeStack);
            jsonArray.put(this.stackHash);
            jsonArray.put(this.tag);

        } catch (Exception ignored) {
        }
        return jsonArray;
    }
}
