package app.sync.response;

/**
 * The push server's base URL: the system property "fakedirect.server.url" when set (runs and tests
 * point it at the loopback stand-in), else the server's own address.
 */
public class ServerConfig {
    public static final String URL_PROPERTY = "fakedirect.server.url";
    public static final String DEFAULT_URL = "https://api.push.example/";
    public static ServerConfig instance;

    public static ServerConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ServerConfig();
                }
            }
        }
        return instance;
    }

    public boolean isSet() {
        return System.getProperty(URL_PROPERTY) != null;
    }

    // Read once, so every call of a run names the server its endpoints were made for.
    public String url;

    public String getBaseUrl() {
        if (url == null) url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    // One server only, so the next URL to try is always the base URL.
    public String nextUrl() {
        return getBaseUrl();
    }
}
