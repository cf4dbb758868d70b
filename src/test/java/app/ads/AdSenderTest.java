/*
 * Tests AdSender.sendRequest against a loopback PushServer that the whole class shares. With a
 * BundleCallback the call blocks until the request ends and hands back a Bundle with
 * "responseCode" and "response". That holds for a normal reply, for an unreachable port (code 0
 * and the exception text) and for two callers blocked at once. With a ResponseCallback the test
 * polls with LoopbackServer.waitUntil instead of reading the result as soon as the call returns.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
    /**
     * Started once in startServer and stopped in stopServer, so every test uses the same server
     * and clear() runs before each one.
     */
    static PushServer server;
    /**
     * Holds the last Bundle any sendRequest handed to callback; the blocking tests read it right
     * after the call returns.
     */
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
        // The server answers /log with {"isSuccess":true} unless told otherwise, as the asserts
        // below expect.
        AdSender.getInstance().sendRequest(server.url() + "log", "{\"a\":1}", callback);
        // no waiting: the call returned only after the request completed
        assertEquals(200, result.get().getInt("responseCode"));
        assertEquals("{\"isSuccess\":true}", result.get().getString("response"));
        PushServer.Request request = server.requests("/log").get(0);
        assertEquals("{\"a\":1}", request.bodyText());
        assertEquals("application/json", request.header("Content-Type"));
        // A "time" header is sent with the request; only its presence is checked.
        assertEquals(true, request.header("time") != null);

        // Overrides the /log answer so a non-200 status and its body must come back in the Bundle
        // unchanged.
        server.answer("/log", 500, "fail");
        AdSender.getInstance().sendRequest(server.url() + "log", "x", callback);
        assertEquals(500, result.get().getInt("responseCode"));
        assertEquals("fail", result.get().getString("response"));
    }

    @Test
    public void sendRequestReturnsWhenTheServerIsUnreachable() throws Exception {
        int port;
        // Binds a free port and closes it at once, so the request below finds nothing listening
        // there.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AdSender.getInstance().sendRequest("http://127.0.0.1:" + port + "/log", "x", callback);
        // the failure comes back with code 0 and the error
        assertEquals(0, result.get().getInt("responseCode"));
        assertTrue(result.get().getString("response").contains("ConnectException"));
    }

    @Test
    public void twoWaitingCallersEachReturnWithTheirOwnResult() throws Exception {
        final AtomicReference<Bundle> slowResult = new AtomicReference<>();
        BundleCallback slowCallback = slowResult::set;
        // A bare socket with backlog 1 that never answers by itself: the first caller connects, is
        // accepted and stays blocked until the test writes a reply.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread first = new Thread(() -> AdSender.getInstance().sendRequest(
                    "http://127.0.0.1:" + slow.getLocalPort() + "/log", "x", slowCallback));
            first.start();
            Socket held = slow.accept();
            // Waits until the first thread is parked, so the second request starts while the first
            // is still blocked.
            LoopbackServer.waitUntil(() -> first.getState() == Thread.State.WAITING);
            Thread second = new Thread(() -> AdSender.getInstance().sendRequest(server.url() + "log", "y", callback));
            second.start();
            second.join(10_000);
            // the second request's completion ended its own wait and not the first caller's
            assertFalse(second.isAlive());
            assertEquals(200, result.get().getInt("responseCode"));
            assertTrue(first.isAlive());
            // A minimal HTTP/1.1 reply with the 2-byte body "ok", which releases the first caller.
            held.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes("UTF-8"));
            first.join(10_000);
            assertEquals("ok", slowResult.get().getString("response"));
            held.close();
        }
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
        // Polls until onReadyResponse has set the body, rather than reading it right after the
        // call as the BundleCallback tests do.
        LoopbackServer.waitUntil(() -> response.get() != null);
        assertEquals("{\"isSuccess\":true}", response.get());

        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AdSender.getInstance().sendRequest("http://127.0.0.1:" + port + "/log", "x", responseCallback);
        // Checks only that the refused connection reaches onFailureResponse with some exception.
        LoopbackServer.waitUntil(() -> failure.get() != null);
    }
}
