package app.sync.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to the client id request: {"id": "..."}.
 */
public class IdResponse {
    public final String id;

    public IdResponse(String response) throws JSONException {
        id = new JSONObject(response).getString("id");
    }
}
