package app.sync.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.settings.CheshmakSettings;
import pushserver.PushServer;

/**
 * The push-server stand-in for the SDK tests, on the URL the SDK's setting names (set here when the
 * build did not set it).
 */
public class LoopbackServer {
    public static final String DEFAULT_URL = "http://127.0.0.1:17040/";
    public static PushServer server;

    public static PushServer start() throws IOException {
        String url = System.getProperty(ServerConfig.URL_PROPERTY);
        if (url == null) {
            url = DEFAULT_URL;
            System.setProperty(ServerConfig.URL_PROPERTY, url);
        }
        if (server == null)
            server = PushServer.start(URI.create(url).getPort());
        assertEquals("the SDK's endpoints were loaded before the server URL was set", url, ServerEndpoints.baseUrl);
        return server;
    }

    public static void stop() {
        if (server != null)
            server.stop();
        server = null;
    }

    /** Runs the main looper until the condition holds, failing after 10 seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Waits until the requests of those names are done (HttpRequest names its thread after its request). */
    public static void requestsDone(String... names) throws InterruptedException {
        List<String> running = Arrays.asList(names);
        waitUntil(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (running.contains(thread.getName()))
                    return false;
            return true;
        });
    }

    /** The App started if it is not yet, and the requests its start sends (initiate, config) answered and handled. */
    public static void startDone() throws InterruptedException {
        RuntimeEnvironment.getApplication();
        requestsDone("sendInitiateRequest", "getConfigRequest");
    }

    /** The server answers json as its config, and the SDK has fetched it (after the App's start). */
    public static void serveConfig(String json) throws Exception {
        startDone();
        server.config = json;
        PushManager.getInstance().fetchConfig();
        String config = new JSONObject(json).toString();
        waitUntil(() -> CheshmakSettings.preferences.getConfig().toString().equals(config));
    }
}
