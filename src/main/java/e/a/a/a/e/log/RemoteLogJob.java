/*
 * Queues a log entry as a persistent job that needs network, and when the job runs, uploads the
 * entry to the configured log URL if its level passes the configured threshold. The constructor
 * only stores the level, message and metadata. All settings are read in run, so the threshold in
 * force when the job runs decides, not the one in force when it was queued. The entry is sent as
 * JSON that is Base64-encoded and then gzipped, and every exception inside run is swallowed.
 */
package e.a.a.a.e.log;

import android.util.Base64;

import app.job.BaseJob;

import sdk.util.SdkUtils;

import com.cheshmak.android.jobqueue.Params;
import com.cheshmak.android.jobqueue.RetryConstraint;

import app.settings.CheshmakSettings;
import app.sync.response.PushManager;
import app.sync.response.ServerConfig;
import app.sync.response.HttpRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class RemoteLogJob extends BaseJob {
    public final String message;
    public final String level;
    public final String metadata;

    public RemoteLogJob(String level, String message, String metadata) {
        super(createJobParams());
        this.message = message;
        this.level = level;
        this.metadata = metadata;
    }

    /**
     * Priority 1. requireNetwork keeps the job waiting until a connection exists, and persist asks
     * the queue to store the job rather than hold it only in memory.
     */
    private static Params createJobParams() {
        Params p = new Params(1);
        p.requireNetwork();
        p.persist();
        return p;
    }

    @Override
    public void run() {
        // The returned instance is not kept.
        PushManager.getInstance();
        try {
            // A null setting makes the switch throw, which the outer catch swallows, so nothing is
            // sent.
            String configuredLevel = CheshmakSettings.preferences.getLogLevel();
            // only messages at or above the configured level are sent
            boolean shouldSend;
            // Example: configured "warn" with level "ERROR" matches case-insensitively and is
            // sent, while level "debug" is dropped. The configured value itself must be lowercase,
            // because the case labels compare exactly.
            switch (configuredLevel) {
                case "debug":
                    shouldSend = level.equalsIgnoreCase(LogLevel.DEBUG.label)
                            || level.equalsIgnoreCase(LogLevel.VERBOSE.label)
                            || level.equalsIgnoreCase(LogLevel.WARN.label)
                            || level.equalsIgnoreCase(LogLevel.ERROR.label);
                    break;
                case "verbose":
                    shouldSend = level.equalsIgnoreCase(LogLevel.VERBOSE.label)
                            || level.equalsIgnoreCase(LogLevel.WARN.label)
                            || level.equalsIgnoreCase(LogLevel.ERROR.label);
                    break;
                case "warn":
                    shouldSend = level.equalsIgnoreCase(LogLevel.WARN.label)
                            || level.equalsIgnoreCase(LogLevel.ERROR.label);
                    break;
                case "error":
                    shouldSend = level.equalsIgnoreCase(LogLevel.ERROR.label);
                    break;
                // An unrecognised configured level turns sending off entirely.
                default:
                    shouldSend = false;
                    break;
            }
            if (shouldSend) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("level", level);
                jsonObject.put("message", message);
                jsonObject.put("metadata", metadata);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Encoding", "gzip");
                headers.put("eflag", "yes");
                ServerConfig.getInstance();
                String url = CheshmakSettings.preferences.getLogUrl();
                // The body is built in this order: JSON text, UTF-8 bytes, Base64 without line
                // breaks, then gzip.
                new HttpRequest(url, 0,
                        SdkUtils.gzip(Base64.encode(jsonObject.toString().getBytes("UTF-8"), Base64.NO_WRAP)),
                        headers, "sendLogData").send();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCancel(int currentRunCount, Throwable throwable) {

    }

    @Override
    public void onAdded() {

    }

    /**
     * Ignores the throwable and both counts, so every retry gets the same exponential-backoff
     * constraint.
     */
    @Override
    public RetryConstraint getRetryConstraint(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.createExponentialBackoff(0, 20_000);
    }

}
