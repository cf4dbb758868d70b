package sdk.util;

import android.content.Context;
import android.util.TypedValue;
import java.io.File;
import java.io.ObjectOutputStream;

/**
 * Shared helpers: settings, files and sizes for the app's screens, and the SDK's own utilities.
 */
public class SdkUtils {

    // ---- app side ----

    private static final String SETTINGS_NAME = "com.dalterio.sam.fakedirect.settings";

    /**
     * A persisted string setting, or defaultValue when it was never saved.
     */
    public static String getSetting(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    public static void saveSetting(Context context, String key, String value) {
        context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    /**
     * Serializes the object into the app's private file of that name, the file SplashActivity reads
     * back with openFileInput and an ObjectInputStream. Writes run one at a time.
     */
    public static synchronized void writeObjectToFile(Context context, String name, Object object) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                context.openFileOutput(name, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The file of that name in the cache folder dir, the folder made when missing.
     */
    public static File getCacheFile(Context context, String dir, String name) {
        File folder = new File(context.getCacheDir(), dir);
        folder.mkdirs();
        return new File(folder, name);
    }

    // ---- SDK side ----

    public static com.cheshmak.android.jobqueue.JobManager jobQueue;

    // One job queue for the application; a new application context gets a new one.
    public static synchronized com.cheshmak.android.jobqueue.JobManager getJobQueue(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (jobQueue == null || jobQueue.context != app)
            jobQueue = new com.cheshmak.android.jobqueue.JobManager(app);
        return jobQueue;
    }

    public static String generateUuid() {
        return java.util.UUID.randomUUID().toString();
    }

    public static org.json.JSONObject bundleToJson(android.os.Bundle bundle) {
        org.json.JSONObject json = new org.json.JSONObject();
        for (String key : bundle.keySet()) {
            try {
                json.put(key, org.json.JSONObject.wrap(bundle.get(key)));
            } catch (org.json.JSONException ignored) {
            }
        }
        return json;
    }

    public static byte[] gzip(byte[] data) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.util.zip.GZIPOutputStream gzip = new java.util.zip.GZIPOutputStream(out);
        gzip.write(data);
        gzip.close();
        return out.toByteArray();
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    // The frames of a throwable as strings, an empty array for null.
    public static org.json.JSONArray stackTraceToJson(Throwable throwable) {
        org.json.JSONArray frames = new org.json.JSONArray();
        if (throwable != null) {
            for (StackTraceElement element : throwable.getStackTrace())
                frames.put(element.toString());
        }
        return frames;
    }

    // The collector protocol's key: plain AES (ECB, PKCS5 padding) with this 128-bit key.
    public static final byte[] COLLECTOR_AES_KEY = "collector-key-16".getBytes();

    // The encrypted bytes, or null when encryption fails.
    public static byte[] encryptAes(byte[] data) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(COLLECTOR_AES_KEY, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    // The server names a new app key (its "config" listener): keep it and fetch the config again.
    public static void onAppKeyChanged(String appKey) {
        if (app.settings.CheshmakSettings.preferences != null)
            app.settings.CheshmakSettings.preferences.setAppKey(appKey);
        app.sync.response.PushManager.getInstance().fetchConfig();
    }

    @SafeVarargs
    public static <P> void executeAsyncTask(android.os.AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

}
