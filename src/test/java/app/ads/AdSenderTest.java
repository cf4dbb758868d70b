package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sync.response.LoopbackServer;
import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class AdSenderTest {
    static PushServer server;
    final AtomicReference<Bundle> result = new AtomicReference<>();
    final BundleCallback callback = new BundleCallback() {
        @Override
        public void onResult(Bundle bundle) {
            result.set(bundle);
        }
    };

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
    public void sendRequestBlocksAndHandsBackCodeAndResponse() {
        AdSender.getInstance().sendRequest(server.url() + "log", "{\"a\":1}", callback);
        // no waiting: the call returned only after the request completed
        assertEquals(200, result.get().getInt("responseCode"));
        assertEquals("{\"isSuccess\":true}", result.get().getString("response"));
        PushServer.Request request = server.requests("/log").get(0);
        assertEquals("{\"a\":1}", request.bodyText());
        assertEquals("application/json", request.header("Content-Type"));
        assertEquals(true, request.header("time") != null);

        server.answer("/log", 500, "fail");
        AdSender.getInstance().sendRequest(server.url() + "log", "x", callback);
        assertEquals(500, result.get().getInt("responseCode"));
        assertEquals("fail", result.get().getString("response"));
    }

    @Test
    public void sendRequestReturnsWhenTheServerIsUnreachable() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AdSender.getInstance().sendRequest("http://127.0.0.1:" + port + "/log", "x", callback);
        assertNull(result.get());
    }

    @Test
    public void responseCallbackGoesThroughTheForwarder() throws Exception {
        final AtomicReference<String> response = new AtomicReference<>();
        final AtomicReference<Exception> failure = new AtomicReference<>();
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onFailureResponse(Exception ex) {
                failure.set(ex);
            }

            @Override
            public void onReadyResponse(String jsonObject) {
                response.set(jsonObject);
            }
        };
        AdSender.getInstance().sendRequest(server.url() + "log", "x", responseCallback);
        LoopbackServer.waitUntil(() -> response.get() != null);
        assertEquals("{\"isSuccess\":true}", response.get());

        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AdSender.getInstance().sendRequest("http://127.0.0.1:" + port + "/log", "x", responseCallback);
        LoopbackServer.waitUntil(() -> failure.get() != null);
    }
}
