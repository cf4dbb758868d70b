/*
 * Tests the push manager against the loopback push server. In each test the App is created on the
 * first getApplication call, and its start sends the initiate and config requests. The test then
 * scripts the server's answers and waits on the main looper until the stored settings or the
 * server's recorded requests show the result. Answers scripted before startDone reach the App's
 * own start, while answers scripted after it reach the test's own calls.
 */
package app.sync.response;

import static app.sync.response.LoopbackServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dalterio.sam.fakedirect.App;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import app.settings.CheshmakSettings;
import me.cheshmak.android.sdk.core.Cheshmak;
import me.cheshmak.android.sdk.core.network.CheshmakIDResponseListener;
import pushserver.PushServer;

/**
 * Because the application is created lazily, the App and the SDK it starts come into being only
 * after startServer has set the server URL that LoopbackServer.start checks the endpoints against.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushManagerTest {
    /**
     * Started once for the class and shared by every test in it.
     */
    static PushServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LoopbackServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LoopbackServer.stop();
    }

    // The App starts in each test, after this, when the test first needs it.
    @Before
    public void clear() {
        server.clear();
        server.config = "{}";
        // The push manager is a singleton that outlives a test, so its flag is cleared here;
        // appStartsTheSdk can then see this test's start set it.
        PushManager.getInstance().initiated = false;
    }

    /**
     * True once any request on the path had exactly that body text. A null body matches any
     * request, so received("/config", null) only asks whether a config request came.
     */
    boolean received(String path, String body) {
        for (PushServer.Request r : server.requests(path))
            if (body == null || r.bodyText().equals(body))
                return true;
        return false;
    }

    @Test
    public void appStartsTheSdk() throws Exception {
        // This first getApplication creates the App, which starts the SDK and sends its start
        // requests.
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, Cheshmak.applicationContext);
        assertEquals("com.dalterio.sam.fakedirect", Cheshmak.packageName);
        assertNotNull(CheshmakSettings.regIds);
        assertEquals(App.CHESHMAK_APP_KEY, CheshmakSettings.preferences.getAppKey());
        assertNotNull(CheshmakSettings.preferences.getDeviceId());
        // The initiate request's body is the app key.
        waitUntil(() -> received("/initiate", App.CHESHMAK_APP_KEY) && received("/config", null));
        for (PushServer.Request r : server.requests("/initiate"))
            assertEquals("com.dalterio.sam.fakedirect", r.header("packageName"));
        assertTrue(PushManager.getInstance().initiated);
    }

    @Test
    public void initiateActsOnTheConfigListener() throws Exception {
        // Scripted before the App exists, so the App's own initiate request gets this answer; its
        // config listener replaces the stored app key with key2.
        server.answer("/initiate", 200,
                "{\"isSuccess\":true,\"listeners\":[{\"name\":\"config\",\"id\":\"key2\"}]}");
        // startDone returns only when no initiate or config request thread is left, so the answer
        // has already been acted on.
        LoopbackServer.startDone();
        assertEquals("key2", CheshmakSettings.preferences.getAppKey());
        assertTrue(received("/initiate", App.CHESHMAK_APP_KEY));
    }

    @Test
    public void initiateActsOnRegIdExists() throws Exception {
        LoopbackServer.startDone();
        // The App's start set the flag, so it is cleared again before the explicit initiate call
        // below.
        PushManager.getInstance().initiated = false;
        CheshmakSettings.regIds.shared.edit().putString("regId", "token1").apply();
        // regIdExists false with token1 stored locally: the SDK keeps server1 as the server's id
        // and sends token1 to /gcm/regId, and the waits below check each.
        server.answer("/initiate", 200,
                "{\"isSuccess\":true,\"listeners\":[{\"name\":\"regIdExists\",\"value\":false,\"id\":\"server1\"}]}");
        PushManager.getInstance().initiate("key1");
        waitUntil(() -> "server1".equals(CheshmakSettings.regIds.getServerRegId()));
        waitUntil(() -> !server.requests("/gcm/regId").isEmpty());
        JSONObject body = new JSONObject(server.requests("/gcm/regId").get(0).bodyText());
        assertEquals("token1", body.getString("regId"));
    }

    @Test
    public void regIdExistsTrueChangesNothing() throws Exception {
        LoopbackServer.startDone();
        PushManager.getInstance().initiated = false;
        CheshmakSettings.regIds.shared.edit().putString("regId", "token1").apply();
        // The config listener after it tells when the answer has been acted on.
        server.answer("/initiate", 200, "{\"isSuccess\":true,\"listeners\":[{\"name\":\"regIdExists\",\"value\":true,"
                + "\"id\":\"server1\"},{\"name\":\"config\",\"id\":\"key3\"}]}");
        PushManager.getInstance().initiate("key1");
        // The regIdExists entry comes before the config entry, so once key3 is stored the first
        // entry has been handled too.
        waitUntil(() -> "key3".equals(CheshmakSettings.preferences.getAppKey()));
        assertEquals(null, CheshmakSettings.regIds.getServerRegId());
    }

    @Test
    public void clientIdIsSavedAndReportedOnTheMainThread() throws Exception {
        LoopbackServer.startDone();
        final AtomicReference<String> id = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        PushManager.getInstance().getCheshmakId(new CheshmakIDResponseListener() {
            @Override
            public void onCheshmakIdReceived(String cheshmakId) {
                thread.set(Thread.currentThread());
                id.set(cheshmakId);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        // waitUntil idles the main looper, where the listener is expected to run, as the thread
        // check below asserts.
        waitUntil(() -> id.get() != null);
        assertEquals(server.clientId, id.get());
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertEquals(server.clientId, CheshmakSettings.regIds.shared.getString("clientId", null));
    }

    @Test
    public void clientIdErrorsReachTheListener() throws Exception {
        LoopbackServer.startDone();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        CheshmakIDResponseListener listener = new CheshmakIDResponseListener() {
            @Override
            public void onCheshmakIdReceived(String cheshmakId) {
            }

            @Override
            public void onError(Throwable throwable) {
                error.set(throwable);
            }
        };
        // A 500 answer must reach onError; after it, a 200 answer with no id must reach onError
        // too and leave no clientId saved.
        server.answer("/getCheshmakID", 500, "down");
        PushManager.getInstance().getCheshmakId(listener);
        waitUntil(() -> error.get() != null);

        // Cleared so the second wait sees only the error from the second call.
        error.set(null);
        server.answer("/getCheshmakID", 200, "{}");
        PushManager.getInstance().getCheshmakId(listener);
        waitUntil(() -> error.get() != null);
        assertEquals(null, CheshmakSettings.regIds.shared.getString("clientId", null));
    }
}
