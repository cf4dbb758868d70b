/*
 * Keeps the SDK's settings in the private "cheshmak_settings" preferences file. initialize must
 * run before the two static holders are used, and both holders wrap the same SharedPreferences.
 * Values decided by the server are read by parsing the stored config JSON again on each call, with
 * a fixed default for any missing key.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.UUID;

import app.sync.response.ServerConfig;

/**
 * The SDK's persisted settings: what this device keeps (ids, app key, times) and the config the
 * server last sent, from which the server-decided settings are read.
 */
public class CheshmakSettings {
    public static Preferences preferences;
    public static RegIds regIds;

    /**
     * Calls are synchronized, and apply updates the in-memory preferences at once, so two racing
     * calls still create only one device id.
     */
    public static synchronized void initialize(Context context) {
        SharedPreferences shared = context.getApplicationContext()
                .getSharedPreferences("cheshmak_settings", Context.MODE_PRIVATE);
        // A device id is created only when none is stored, so it stays the same across launches
        // and repeated initialize calls.
        if (!shared.contains("deviceId"))
            shared.edit().putString("deviceId", UUID.randomUUID().toString()).apply();
        preferences = new Preferences(shared);
        regIds = new RegIds(shared);
    }

    public static class Preferences {
        public final SharedPreferences shared;

        public Preferences(SharedPreferences shared) {
            this.shared = shared;
        }

        public JSONObject getConfig() {
            try {
                // With no stored config this parses "{}". Malformed text falls to the catch and
                // yields an empty object, so the getters return their defaults, for example
                // senderId "0" and logLevel "error".
                return new JSONObject(shared.getString("config", "{}"));
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        public void saveConfig(String config) {
            // Stored as given, without validation; ConfigCallback passes JSON it has already
            // parsed.
            shared.edit().putString("config", config).apply();
        }

        public String getDeviceId() {
            return shared.getString("deviceId", null);
        }

        public String getAppKey() {
            return shared.getString("appKey", null);
        }

        public void setAppKey(String appKey) {
            shared.edit().putString("appKey", appKey).apply();
        }

        public long getLastFcmRegistrationTime() {
            // 0 means no registration time has been saved yet.
            return shared.getLong("lastFcmRegistrationTime", 0);
        }

        public void saveFcmRegistrationTime() {
            shared.edit().putLong("lastFcmRegistrationTime", System.currentTimeMillis()).apply();
        }

        public String getSenderId() {
            return getConfig().optString("senderId", "0");
        }

        public String getFcmPayload() {
            return getConfig().optString("fcmPayload", "");
        }

        public String getLogLevel() {
            return getConfig().optString("logLevel", "error");
        }

        public String getLogUrl() {
            // getBaseUrl always ends with a slash, so "log" becomes the last path segment.
            return ServerConfig.getInstance().getBaseUrl() + "log";
        }

        public boolean isCollectorEnabled() {
            return getConfig().optBoolean("collectorEnabled", true);
        }
    }

    public static class RegIds {
        public final SharedPreferences shared;

        public RegIds(SharedPreferences shared) {
            this.shared = shared;
        }

        public String getSenderId() {
            // Reads the static preferences holder, so this works only after initialize has run.
            return preferences.getSenderId();
        }

        // The device's own registration id (FCM token).
        public String getRegId() {
            return shared.getString("regId", null);
        }

        // The registration id the server last reported.
        public String getServerRegId() {
            return shared.getString("serverRegId", null);
        }

        public void setServerRegId(String serverRegId) {
            shared.edit().putString("serverRegId", serverRegId).apply();
        }

        public void saveClientId(String clientId) {
            shared.edit().putString("clientId", clientId).apply();
        }
    }
}
