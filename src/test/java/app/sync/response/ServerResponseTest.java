/*
 * Tests ServerResponse on its own. Building one from a JSON text parses it and acts at once on its
 * listeners, which change the stored app key or server regId, or send requests to the loopback
 * server. Before each test the App's own start requests are waited out and the server is cleared,
 * so only the requests the test causes are recorded.
 */
package app.sync.response;

import static app.sync.response.LoopbackServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.settings.CheshmakSettings;
import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class ServerResponseTest {
    static PushServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LoopbackServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LoopbackServer.stop();
    }

    @Before
    public void clear() throws Exception {
        LoopbackServer.startDone();
        server.clear();
    }

    @Test
    public void parsesSuccessAndMessages() throws Exception {
        ServerResponse response = new ServerResponse("{\"isSuccess\":true,\"messages\":[3,4]}");
        assertTrue(response.success);
        assertEquals(Arrays.asList(3, 4), response.messages);
        // With neither field present, success is false and messages is null.
        response = new ServerResponse("{}");
        assertFalse(response.success);
        assertNull(response.messages);
    }

    @Test
    public void configListenerChangesTheAppKeyAndFetchesConfig() throws Exception {
        server.config = "{\"versionCode\":4}";
        // The unknown and unnamed entries are passed over; the config entry stores key9 and
        // fetches the config served above.
        new ServerResponse("{\"isSuccess\":true,\"listeners\":[{\"name\":\"config\",\"id\":\"key9\"},{\"name\":\"other\"},{}]}");
        assertEquals("key9", CheshmakSettings.preferences.getAppKey());
        waitUntil(() -> CheshmakSettings.preferences.getConfig().optInt("versionCode") == 4);
    }

    @Test
    public void regIdExistsFalseRegistersAgainAndKeepsTheServerId() throws Exception {
        CheshmakSettings.regIds.shared.edit().putString("regId", "token2").apply();
        // Listeners are acted on even with no isSuccess field.
        new ServerResponse("{\"listeners\":[{\"name\":\"regIdExists\",\"value\":false,\"id\":\"server2\"}]}");
        assertEquals("server2", CheshmakSettings.regIds.getServerRegId());
        waitUntil(() -> !server.requests("/gcm/regId").isEmpty());
        assertEquals("token2", new JSONObject(server.requests("/gcm/regId").get(0).bodyText()).getString("regId"));
    }

    @Test
    public void regIdExistsWithoutALocalRegIdDoesNothing() throws Exception {
        // With no local regId stored, the server id is not kept either.
        new ServerResponse("{\"listeners\":[{\"name\":\"regIdExists\",\"value\":false,\"id\":\"server2\"}]}");
        assertNull(CheshmakSettings.regIds.getServerRegId());
    }
}
