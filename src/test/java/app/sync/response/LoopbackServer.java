package app.sync.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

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

    /** Runs the main looper until the condition holds, failing after 5 seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
