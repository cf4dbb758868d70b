/*
 * Sends a queued string payload to one of four collector paths as a background job that needs a
 * network. When the collector setting is on, run() turns the payload into UTF-8 bytes,
 * Base64-encodes them without line wraps, encrypts them, gzips the result and posts it with a
 * timestamp header. Any throwable is rethrown out of run(), so the job queue treats it as a
 * failure and applies the backoff in getRetryConstraint().
 */
package push.jobs;

import android.util.Base64;

import com.cheshmak.android.jobqueue.Params;
import com.cheshmak.android.jobqueue.RetryConstraint;

import app.job.BaseJob;
import app.settings.CheshmakSettings;
import app.sync.response.ServerEndpoints;
import app.sync.response.HttpRequest;

import sdk.util.SdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

public class CollectorSendJob extends BaseJob {
    /**
     * Selects the collector path in run(); values outside 0 to 3 give an empty URL.
     */
    public final int endpointType;
    /**
     * Cleared to null once the request has been sent.
     */
    public String payload;

    public CollectorSendJob(int endpointType, String payload) {
        super(createParams());
        this.payload = payload;
        this.endpointType = endpointType;
    }

    /**
     * The job waits for a network, starts no sooner than 10 seconds (10000 ms) after being queued,
     * and is marked persistent.
     */
    private static Params createParams() {
        Params params = new Params(1);
        params.requireNetwork();
        params.delayInMs(10000);
        params.persist();
        return params;
    }

    @Override
    public void run() {
        try {
            // With the collector disabled, run() returns normally without sending, so the job
            // completes and is not retried.
            if (CheshmakSettings.preferences.isCollectorEnabled()) {
                // Order matters: Base64 first, then encryption, then gzip below, so the body is
                // compressed ciphertext of the encoded text.
                byte[] data = SdkUtils.encryptAes(Base64.encode(payload.getBytes("UTF-8"), Base64.NO_WRAP));
                byte[] dataCompressed = null;
                try {
                    // A null or empty encryption result skips compression and leaves
                    // dataCompressed null, so the request still goes out, with no body.
                    if (data != null && data.length != 0) {
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        OutputStream gzip = new GZIPOutputStream(buffer);
                        gzip.write(data);
                        gzip.close();
                        dataCompressed = buffer.toByteArray();
                    }
                } catch (Throwable e) {
                    // a failed compression sends the request without a body
                }

                String url;
                // For example, endpointType 1 gives collectorBaseUrl + "/a", and 3 gives
                // collectorBaseUrl + "/e".
                switch (endpointType) {
                    case 0:
                        url = ServerEndpoints.collectorBaseUrl + "/b";
                        break;
                    case 1:
                        url = ServerEndpoints.collectorBaseUrl + "/a";
                        break;
                    case 2:
                        url = ServerEndpoints.collectorBaseUrl + "/c";
                        break;
                    case 3:
                        url = ServerEndpoints.collectorBaseUrl + "/e";
                        break;
                    default:
                        url = "";
                        break;
                }

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("cldt", "" + SdkUtils.currentTimeSeconds());
                // The gzip header is set even when dataCompressed is null.
                headers.put("Content-Encoding", "gzip");
                headers.put("eflag", "yes");
                new HttpRequest(url, 0, dataCompressed, headers, "sendCollectorRequest").send();
                // Reached only when send() returns without throwing.
                payload = null;
            }
        } catch (Throwable throwable) {
            // sneakyThrow never returns; the throw here only makes the statement compile while the
            // original throwable, checked or not, propagates unchanged.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public RetryConstraint getRetryConstraint(Throwable throwable, int runCount, int maxRunCount) {
        // Retries start from a 60-second base delay that grows with runCount.
        return RetryConstraint.createExponentialBackoff(runCount, 60 * 1000);
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    public void onAdded() {
    }

    // Rethrows checked exceptions from run() without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
