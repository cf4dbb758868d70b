package pushserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PushServerTest {
    PushServer server;

    @Before
    public void setUp() throws Exception {
        server = PushServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    String call(String method, String path, int expectedStatus) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("eflag", "yes");
        if (method.equals("POST")) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write("body".getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        assertEquals(expectedStatus, c.getResponseCode());
        InputStream in = expectedStatus >= 400 ? c.getErrorStream() : c.getInputStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void answersTheSdkRoutes() throws Exception {
        assertEquals(PushServer.OK, call("POST", "initiate", 200));
        assertEquals(PushServer.OK, call("POST", "push/delivery", 200));
        assertEquals(PushServer.OK, call("POST", "push/click", 200));
        assertEquals(PushServer.OK, call("POST", "gcm/regId", 200));
        assertEquals("{}", call("GET", "config", 200));
        assertEquals("{\"id\":\"" + server.clientId + "\"}", call("GET", "getCheshmakID", 200));
        assertEquals("<html><body>p1</body></html>", call("GET", "pushdialog/p1", 200));
        for (String c : new String[]{"a", "b", "c", "e"})
            assertEquals("{\"isSuccess\":true}", call("POST", "collector/" + c, 200));
        assertEquals("{\"isSuccess\":true}", call("POST", "log", 200));
        call("GET", "unknown", 404);
        assertEquals(13, server.requests.size());
    }

    @Test
    public void keepsRequestsAndScriptedAnswers() throws Exception {
        server.config = "{\"versionCode\":3}";
        server.answer("/initiate", 503, "down");
        assertEquals("{\"versionCode\":3}", call("GET", "config", 200));
        assertEquals("down", call("POST", "initiate", 503));
        PushServer.Request request = server.await("/initiate", 1000);
        assertNotNull(request);
        assertEquals("POST", request.method);
        assertEquals("body", request.bodyText());
        assertEquals("yes", request.header("EFLAG"));
        server.clear();
        assertEquals(0, server.requests.size());
        assertEquals(PushServer.OK, call("POST", "initiate", 200));
    }
}
