package e.a.a.a.e.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sync.response.LoopbackServer;
import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteLogJobTest {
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

    static void runNow(RemoteLogJob job) {
        job.context = RuntimeEnvironment.getApplication();
        job.onAdded();
        job.run();
    }

    @Test
    public void postsAnEntryAtOrAboveTheConfiguredLevel() throws Exception {
        LoopbackServer.serveConfig("{\"logLevel\":\"warn\"}");
        runNow(new RemoteLogJob("ERROR", "boom", "meta"));
        PushServer.Request request = server.await("/log", 5000);
        assertNotNull(request);
        assertEquals("gzip", request.header("Content-Encoding"));
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(request.body));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n;
        byte[] buffer = new byte[1024];
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        JSONObject entry = new JSONObject(new String(Base64.decode(out.toByteArray(), Base64.NO_WRAP), "UTF-8"));
        assertEquals("ERROR", entry.getString("level"));
        assertEquals("boom", entry.getString("message"));
        assertEquals("meta", entry.getString("metadata"));
    }

    @Test
    public void dropsAnEntryBelowTheConfiguredLevel() throws Exception {
        LoopbackServer.serveConfig("{\"logLevel\":\"error\"}");
        runNow(new RemoteLogJob("warn", "quiet", ""));
        Thread.sleep(300);
        assertTrue(server.requests("/log").isEmpty());
    }
}
