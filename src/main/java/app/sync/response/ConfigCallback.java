/*
 * Stores the server's config reply. Only onResponse acts, and HttpRequest calls it only for 2xx
 * replies.
 */
package app.sync.response;

import org.json.JSONObject;

import app.settings.CheshmakSettings;

/**
 * Keeps the config the server answers to fetchConfig; CheshmakConfig serves its values.
 */
public class ConfigCallback implements HttpRequest.Listener {

    @Override
    public void onStart() {
    }

    @Override
    public void onStatus(int status, String message) {
    }

    @Override
    public void onResponse(String response) {
        try {
            // Parsing first means a body that is not JSON is rejected and the earlier config stays
            // in place.
            CheshmakSettings.preferences.saveConfig(new JSONObject(response).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Exception exception) {
    }
}
