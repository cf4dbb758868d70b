/*
 * Holds the server URLs as static strings built once, when the class is first loaded, from the
 * address that ServerConfig.getInstance().nextUrl() returns at that moment. Later changes in
 * ServerConfig do not update them.
 */
package app.sync.response;

public class ServerEndpoints {
    /**
     * Every endpoint below except dataUrl is baseUrl followed directly by a path, so baseUrl must
     * end with a slash; a base ending in "/" gives base plus "initiate".
     */
    public static final String baseUrl = ServerConfig.getInstance().nextUrl();
    public static final String initiateUrl = ServerEndpoints.baseUrl + "initiate";
    public static final String configUrl = ServerEndpoints.baseUrl + "config";
    public static final String availabilityUrl = ServerEndpoints.baseUrl + "availability";
    public static String saveEventsUrl = ServerEndpoints.baseUrl + "saveEvents";
    public static String statisticsUrl = ServerEndpoints.baseUrl + "statistics";
    public static String serverUrl = "https://api.push.example/";
    public static String dataUrl = ServerEndpoints.serverUrl + "data";
    public static String checkAvailabilityName = "WS_CHECK_AVALIBILITY_NAME";

    // The given LAN address is kept only for runs that set no server URL.
    public static String pushDialogUrl = ServerConfig.getInstance().isSet() ? ServerEndpoints.baseUrl + "pushdialog"
            : "http://192.168.1.49:7040/pushdialog";
    public static String clientIdUrl = ServerEndpoints.baseUrl + "getCheshmakID";
    public static String collectorBaseUrl = ServerEndpoints.baseUrl + "collector";
}
