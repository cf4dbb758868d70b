// Stand-in for the Cheshmak push server: a plain HTTP server on loopback (JDK com.sun.net.httpserver)
// answering the routes the SDK calls with the smallest valid answer, and keeping every request it got.
// Point the SDK at it with the system property fakedirect.server.url = url().
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class PushServer {
    public static final String OK = "{\"isSuccess\":true,\"messages\":[],\"listeners\":[]}";

    /** One request as received. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet())
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty())
                    return e.getValue().get(0);
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public final List<Request> requests = new ArrayList<>();
    /** The config answered on /config (a JSON object of key to value). */
    public volatile String config = "{}";
    /** The client id answered on /getCheshmakID. */
    public volatile String clientId = UUID.randomUUID().toString();
    private final Map<String, Object[]> answers = new HashMap<>();
    private HttpServer server;

    public static PushServer start(int port) throws IOException {
        PushServer pushServer = new PushServer();
        pushServer.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pushServer.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                pushServer.handle(exchange);
            }
        });
        pushServer.server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "push-server");
            t.setDaemon(true);
            return t;
        }));
        pushServer.server.start();
        return pushServer;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Answers path with the given status and body instead of its usual answer. */
    public synchronized void answer(String path, int status, String body) {
        answers.put(path, new Object[]{status, body});
    }

    public synchronized List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests)
            if (r.path.equals(path))
                found.add(r);
        return found;
    }

    /** Waits up to timeoutMs for a request on path and returns the first one, or null. */
    public synchronized Request await(String path, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            List<Request> found = requests(path);
            if (!found.isEmpty())
                return found.get(0);
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                return null;
            wait(left);
        }
    }

    public synchronized void clear() {
        requests.clear();
        answers.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            body.write(buffer, 0, n);
        String path = exchange.getRequestURI().getPath();
        Object[] answer;
        synchronized (this) {
            requests.add(new Request(exchange.getRequestMethod(), path,
                    new HashMap<>(exchange.getRequestHeaders()), body.toByteArray()));
            notifyAll();
            answer = answers.get(path);
        }
        int status = 200;
        String text;
        String type = "application/json";
        if (answer != null) {
            status = (Integer) answer[0];
            text = (String) answer[1];
        } else if (path.equals("/initiate") || path.equals("/push/delivery") || path.equals("/push/click")
                || path.equals("/gcm/regId")) {
            text = OK;
        } else if (path.equals("/config")) {
            text = config;
        } else if (path.equals("/getCheshmakID")) {
            text = "{\"id\":\"" + clientId + "\"}";
        } else if (path.startsWith("/pushdialog/")) {
            type = "text/html";
            text = "<html><body>" + path.substring("/pushdialog/".length()) + "</body></html>";
        } else if (path.startsWith("/collector/") || path.equals("/log")) {
            text = "{\"isSuccess\":true}";
        } else {
            status = 404;
            text = "{\"isSuccess\":false}";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
