/*
 * perform runs the whole exchange on the calling thread and reports to whichever listener
 * interfaces the listener field implements. send only runs perform on a new thread named after the
 * request. The listener is read once, at the start of perform, so it must be set before then.
 */
package app.sync.response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request to the server, sent on its own thread; method 0 is a POST with the body, 1 a GET.
 * The listener is a {@link Listener} or a {@link ResponseListener}.
 */
public class HttpRequest {
    public final String url;
    public final int method;
    public final byte[] body;
    public final HashMap<String, String> headers;
    public final String name;
    /**
     * Declared as Object because it may implement Listener, ResponseListener, both, or neither;
     * any other type gets no callbacks.
     */
    public Object listener;

    public HttpRequest(String url, int method, String body, HashMap<String, String> headers, String name) {
        this(url, method, body == null ? null : body.getBytes(StandardCharsets.UTF_8), headers, name);
    }

    public HttpRequest(String url, int method, byte[] body, HashMap<String, String> headers, String name) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.headers = headers;
        this.name = name;
    }

    public interface Listener {
        void onStart();

        void onStatus(int status, String message);

        void onResponse(String response);

        void onFailure(Exception exception);
    }

    public interface ResponseListener {
        void onComplete();

        void onResponse(int statusCode, String response);

        void onResponse(String response);

        void onError(Exception error);
    }

    public void send() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                perform();
            }
        }, name);
        // As a daemon thread, a pending request does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    public void perform() {
        Listener callback = listener instanceof Listener ? (Listener) listener : null;
        ResponseListener responseListener = listener instanceof ResponseListener ? (ResponseListener) listener : null;
        int status = 0;
        String message = null;
        String response = null;
        Exception error = null;
        try {
            if (callback != null)
                callback.onStart();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 15 seconds, and a timeout arrives as an
            // exception on the error path.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any method value other than 0 sends a GET.
            connection.setRequestMethod(method == 0 ? "POST" : "GET");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet())
                    connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == 0 && body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            status = connection.getResponseCode();
            message = connection.getResponseMessage();
            // For status 400 and above the body comes from the error stream, which may be null;
            // null gives an empty response.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response = in == null ? "" : read(in);
            connection.disconnect();
        } catch (Exception e) {
            error = e;
        }
        try {
            // After an exception no status callbacks run: both listener kinds are told of the
            // error, and the finally block still sends onComplete.
            if (error != null) {
                if (callback != null)
                    callback.onFailure(error);
                if (responseListener != null)
                    responseListener.onError(error);
                return;
            }
            if (callback != null) {
                callback.onStatus(status, message);
                // For example, a 404 gives Listener onStatus(404, message) and then
                // onFailure("HTTP 404 from " + url). A ResponseListener receives onResponse(404,
                // body) whatever the status.
                if (status >= 200 && status < 300)
                    callback.onResponse(response);
                else
                    callback.onFailure(new IOException("HTTP " + status + " from " + url));
            }
            if (responseListener != null)
                responseListener.onResponse(status, response);
        } finally {
            // AdSender waits for this on every path.
            if (responseListener != null)
                responseListener.onComplete();
        }
    }

    /**
     * Reads 4096-byte chunks until end of stream, closes the stream, and decodes the bytes as
     * UTF-8.
     */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
