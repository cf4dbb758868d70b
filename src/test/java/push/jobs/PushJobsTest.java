/*
 * Runs push jobs on the test thread and checks what they do: the requests they send to a shared
 * loopback server, the broadcast they send, or the settings they change. runNow mimics the job
 * queue by setting the context, calling onAdded and then run. Results may arrive later, so tests
 * wait with server.await, waitUntil or requestsDone before asserting. Config answers come from
 * serveConfig. gunzip and the collector AES key undo the collector's body encoding.
 */
package push.jobs;

import static app.sync.response.LoopbackServer.serveConfig;
import static app.sync.response.LoopbackServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;


import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.job.BaseJob;
import app.settings.CheshmakSettings;
import app.sync.response.LoopbackServer;
import pushserver.PushServer;
import sdk.util.SdkUtils;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    static PushServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LoopbackServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LoopbackServer.stop();
    }

    @Before
    public void clear() {
        server.clear();
    }

    /** The job run as the SDK's job queue runs it. */
    public static <T extends BaseJob> T runNow(T job) {
        job.context = RuntimeEnvironment.getApplication();
        job.onAdded();
        job.run();
        return job;
    }

    /**
     * Reads the gzip stream in 4096-byte chunks until read returns -1, then returns all
     * decompressed bytes.
     */
    public static byte[] gunzip(byte[] data) throws Exception {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Test
    public void cheshmakDeliveryAndClickPostTheReport() throws Exception {
        // The answer is registered before the job runs. Its listeners entry is what should switch
        // the app key to "key4" below.
        server.answer("/push/delivery", 200, "{\"isSuccess\":true,\"listeners\":[{\"name\":\"config\",\"id\":\"key4\"}]}");
        runNow(new PushEventJob("cheshmak_delivery", "p1", "h1"));
        // Waits up to 5000 ms; the null check below catches a request that never came.
        PushServer.Request delivery = server.await("/push/delivery", 5000);
        assertNotNull(delivery);
        JSONObject body = new JSONObject(delivery.bodyText());
        assertEquals("p1", body.getString("pushId"));
        assertEquals("h1", body.getString("hash"));
        assertTrue(body.getLong("time") > 0);
        // The delivery report's answer is acted on as initiate's is (ListenerResponseHandler).
        waitUntil(() -> "key4".equals(CheshmakSettings.preferences.getAppKey()));

        // A click event posts to /push/click with the same body shape.
        runNow(new PushEventJob("cheshmak_click", "p2", "h2"));
        PushServer.Request click = server.await("/push/click", 5000);
        assertNotNull(click);
        assertEquals("p2", new JSONObject(click.bodyText()).getString("pushId"));
    }

    @Test
    public void fcmRegisterPostsAtMostOnceIn30Minutes() throws Exception {
        // The registration reads this config: senderId and fcmPayload reappear under "fcm" in the
        // posted body.
        serveConfig("{\"senderId\":\"123\",\"fcmPayload\":\"pl\"}");
        runNow(new PushEventJob("fcm_register", "reg1", "h"));
        PushServer.Request request = server.await("/gcm/regId", 5000);
        assertNotNull(request);
        JSONObject body = new JSONObject(request.bodyText());
        assertEquals("reg1", body.getString("regId"));
        assertEquals("123", body.getJSONObject("fcm").getString("senderId"));
        assertEquals("pl", body.getJSONObject("fcm").getString("payload"));

        // A second registration right after the first must post nothing, so the count stays at one
        // once requestsDone returns.
        runNow(new PushEventJob("fcm_register", "reg2", "h"));
        LoopbackServer.requestsDone("sendFCMRegistrationIDGeneratedAndSetEvent");
        assertEquals(1, server.requests("/gcm/regId").size());
    }

    @Test
    public void googleDeliverySendsTheUpstreamBroadcast() throws Exception {
        serveConfig("{\"senderId\":\"42\"}");
        Application app = RuntimeEnvironment.getApplication();
        runNow(new PushEventJob("google_delivery", "p3", "h3"));
        // The broadcast arrives later, so the test polls the shadow's broadcast list.
        waitUntil(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        Intent intent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.google.android.gcm.intent.SEND", intent.getAction());
        assertEquals("com.google.android.gms", intent.getPackage());
        // The target is the configured senderId joined to the gcm.googleapis.com address, and the
        // hash becomes the message id.
        assertEquals("42@gcm.googleapis.com", intent.getStringExtra("google.to"));
        assertEquals("h3", intent.getStringExtra("google.message_id"));
        assertEquals("p3", intent.getStringExtra("pushId"));
        assertEquals("delivery", intent.getStringExtra("type"));
        assertEquals("86", intent.getStringExtra("sdkVersionNumber"));
        assertNotNull(intent.getParcelableExtra("app"));
    }

    @Test
    public void collectorSendsTheEncryptedPayloadAndClearsIt() throws Exception {
        serveConfig("{\"collectorEnabled\":true}");
        CollectorSendJob job = runNow(new CollectorSendJob(1, "[[1,2]]"));
        // The job clears its payload once it is sent, so null here shows the send went ahead.
        assertNull(job.payload);
        PushServer.Request request = server.await("/collector/a", 5000);
        assertNotNull(request);
        // The body was built as gzip(AES(Base64(json))). The lines below undo it in reverse order:
        // gunzip, decrypt with AES/ECB/PKCS5Padding, then Base64-decode.
        assertEquals("gzip", request.header("Content-Encoding"));
        assertEquals("yes", request.header("eflag"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SdkUtils.COLLECTOR_AES_KEY, "AES"));
        byte[] plain = cipher.doFinal(gunzip(request.body));
        assertEquals("[[1,2]]", new String(Base64.decode(plain, Base64.NO_WRAP), "UTF-8"));
    }

    @Test
    public void collectorSendsNothingWhileDisabled() throws Exception {
        serveConfig("{\"collectorEnabled\":false}");
        CollectorSendJob job = runNow(new CollectorSendJob(0, "x"));
        // While the collector is disabled, the job keeps its payload and posts nothing.
        assertEquals("x", job.payload);
        LoopbackServer.requestsDone("sendCollectorRequest");
        assertTrue(server.requests("/collector/b").isEmpty());
    }

    @Test
    public void queueFlushRunsTheInitTask() throws Exception {
        // Reset first so that the wait below can tell when the init task has filled it in.
        CheshmakSettings.regIds = null;
        runNow(new QueueFlushJob());
        waitUntil(() -> CheshmakSettings.regIds != null);
    }
}
