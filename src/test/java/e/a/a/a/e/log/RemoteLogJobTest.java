/*
 * Tests that RemoteLogJob sends an entry to the server's "/log" path only when its level is at or
 * above the logLevel in the served config, and that the body is gzip over Base64 over UTF-8 JSON.
 * The loopback server runs once for the class, and its recorded requests are cleared before each
 * test.
 */
package e.a.a.a.e.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static push.jobs.PushJobsTest.gunzip;
import static push.jobs.PushJobsTest.runNow;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void postsAnEntryAtOrAboveTheConfiguredLevel() throws Exception {
        LoopbackServer.serveConfig("{\"logLevel\":\"warn\"}");
        runNow(new RemoteLogJob("ERROR", "boom", "meta"));
        // Waits up to five seconds for the job's request.
        PushServer.Request request = server.await("/log", 5000);
        assertNotNull(request);
        assertEquals("gzip", request.header("Content-Encoding"));
        // Undoes the encoding in reverse order: gunzip, Base64 without line wraps, then UTF-8
        // JSON.
        JSONObject entry = new JSONObject(new String(Base64.decode(gunzip(request.body), Base64.NO_WRAP), "UTF-8"));
        assertEquals("ERROR", entry.getString("level"));
        assertEquals("boom", entry.getString("message"));
        assertEquals("meta", entry.getString("metadata"));
    }

    @Test
    public void dropsAnEntryBelowTheConfiguredLevel() throws Exception {
        LoopbackServer.serveConfig("{\"logLevel\":\"error\"}");
        // warn is below error, so the job should post nothing.
        runNow(new RemoteLogJob("warn", "quiet", ""));
        // Waits for the sendLogData step to finish so the empty check below is not made too early.
        LoopbackServer.requestsDone("sendLogData");
        assertTrue(server.requests("/log").isEmpty());
    }
}
