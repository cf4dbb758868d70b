// Stand-in for the Cheshmak SDK's remote config reader (me.cheshmak.android.sdk.core.config.CheshmakConfig):
// answers from the config that the SDK's own PushManager.fetchConfig stored, else the given default.
package me.cheshmak.android.sdk.core.config;

import org.json.JSONObject;

import app.settings.CheshmakSettings;

public class CheshmakConfig {

    private static JSONObject config() {
        return CheshmakSettings.preferences == null ? new JSONObject() : CheshmakSettings.preferences.getConfig();
    }

    public static int getInt(String key, int defaultValue) {
        return config().optInt(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return config().optString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return config().optBoolean(key, defaultValue);
    }
}
