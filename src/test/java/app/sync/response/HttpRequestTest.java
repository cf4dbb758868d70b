/*
 * Runs HttpRequest against a fresh PushServer, started on a free port before each test and stopped
 * after it. With send() the callbacks arrive on another thread, so the listeners log into a
 * thread-safe list and count down a latch on their last callback, which the test awaits. With
 * perform() the request runs on the calling thread, so its results are checked at once. The second
 * constructor argument picks the method, 0 for POST and 1 for GET, and the body may be a string or
 * bytes.
 */
package app.sync.response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pushserver.PushServer;

public class HttpRequestTest {
    PushServer server;
    /**
     * Written from the request's thread and read by the test, hence a copy-on-write list.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Counted down once, by the last callback of a request: onResponse or onFailure for Listener,
     * onComplete for ResponseListener.
     */
    final CountDownLatch done = new CountDownLatch(1);

    @Before
    public void setUp() throws IOException {
        server = PushServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    HttpRequest.Listener listener() {
        return new HttpRequest.Listener() {
            public void onStart() {
                events.add("start");
            }

            public void onStatus(int status, String message) {
                events.add("status " + status);
            }

            public void onResponse(String response) {
                events.add("response " + response);
                done.countDown();
            }

            public void onFailure(Exception exception) {
                events.add("failure");
                done.countDown();
            }
        };
    }

    /**
     * Logs the two-argument onResponse as status and body and the one-argument one as the body
     * alone, so the expected lists show which overload ran.
     */
    HttpRequest.ResponseListener responseListener() {
        return new HttpRequest.ResponseListener() {
            public void onComplete() {
                events.add("complete");
                done.countDown();
            }

            public void onResponse(int statusCode, String response) {
                events.add(statusCode + " " + response);
            }

            public void onResponse(String response) {
                events.add(response);
            }

            public void onError(Exception error) {
                events.add("error");
            }
        };
    }

    @Test
    public void postSendsBodyAndHeadersOffTheCallingThread() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("packageName", "a.b");
        HttpRequest request = new HttpRequest(server.url() + "initiate", 0, "key1", headers, "test");
        final Thread[] thread = new Thread[1];
        // This listener records the thread of onStart instead of logging "start", which is why the
        // expected events begin with the status.
        request.listener = new HttpRequest.Listener() {
            public void onStart() {
                thread[0] = Thread.currentThread();
            }

            public void onStatus(int status, String message) {
                events.add("status " + status);
            }

            public void onResponse(String response) {
                events.add("response " + response);
                done.countDown();
            }

            public void onFailure(Exception exception) {
                done.countDown();
            }
        };
        request.send();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // onStart ran on a thread other than the test's, so send() did not run the request inline.
        assertTrue(thread[0] != Thread.currentThread());
        assertEquals(List.of("status 200", "response " + PushServer.OK), events);
        PushServer.Request received = server.requests("/initiate").get(0);
        assertEquals("POST", received.method);
        assertEquals("key1", received.bodyText());
        assertEquals("a.b", received.header("packageName"));
    }

    @Test
    public void getAndByteBody() throws Exception {
        HttpRequest request = new HttpRequest(server.url() + "config", 1, "", null, "test");
        request.listener = listener();
        request.send();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("start", "status 200", "response {}"), events);
        assertEquals("GET", server.requests("/config").get(0).method);

        // perform() returns only after the request is done, so the byte body can be checked
        // without waiting.
        new HttpRequest(server.url() + "collector/a", 0, new byte[]{1, 2, 3}, null, "test").perform();
        assertArrayEquals(new byte[]{1, 2, 3}, server.requests("/collector/a").get(0).body);
    }

    @Test
    public void errorStatusIsAFailure() throws Exception {
        server.answer("/config", 500, "boom");
        HttpRequest request = new HttpRequest(server.url() + "config", 1, "", null, "test");
        request.listener = listener();
        request.send();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // A 500 still reports its status, then ends in onFailure rather than onResponse.
        assertEquals(List.of("start", "status 500", "failure"), events);
    }

    @Test
    public void responseListenerCompletesAfterResponseOrError() throws Exception {
        HttpRequest request = new HttpRequest(server.url() + "log", 0, "x", null, "test");
        request.listener = responseListener();
        request.send();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // On success only the status-and-body overload fires, then onComplete.
        assertEquals(List.of("200 {\"isSuccess\":true}", "complete"), events);

        events.clear();
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The port was freed above, so nothing listens there and the connection fails.
        request = new HttpRequest("http://127.0.0.1:" + port + "/log", 0, "x", null, "test");
        request.listener = responseListener();
        request.perform();
        // On failure onError comes before onComplete, and perform() has delivered both by the time
        // it returns.
        assertEquals(List.of("error", "complete"), events);
    }
}
