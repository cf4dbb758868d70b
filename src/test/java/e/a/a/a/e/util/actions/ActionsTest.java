/*
 * Exercises the push actions against a loopback server and reads the activities they start from
 * Robolectric's shadow application. A dialog action starts DialogActivity at once when its custom
 * data carries a url. Without a url, it first fetches the dialog's HTML from /pushdialog/<id> and
 * then starts the activity. The open-url action starts a VIEW intent, and the no-op action starts
 * nothing. One server is shared by the class and cleared before each test.
 */
package e.a.a.a.e.util.actions;

import static app.sync.response.LoopbackServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.atomic.AtomicReference;

import app.sync.response.LoopbackServer;
import me.cheshmak.android.sdk.advertise.DialogActivity;
import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    static PushServer server;
    Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class and stopped after the last test.
        server = LoopbackServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LoopbackServer.stop();
    }

    @Before
    public void setUp() {
        // Clears recorded requests so that each test's request counts see only its own calls.
        server.clear();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void dialogWithAUrlStartsAtOnce() throws Exception {
        Bundle data = new Bundle();
        data.putString("id", "push1");
        // A url in the custom data JSON lets the action skip the HTML fetch, as the empty request
        // list below confirms.
        data.putString("customData", "{\"url\":\"http://127.0.0.1/page\"}");
        new DialogAction(app, data).execute();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("push1", intent.getStringExtra("pushId"));
        // The data extra is a JSON string that carries the push id under "id".
        assertEquals("push1", new JSONObject(intent.getStringExtra("data")).getString("id"));
        assertTrue(server.requests("/pushdialog/push1").isEmpty());
    }

    @Test
    public void dialogWithoutAUrlFetchesItsHtml() throws Exception {
        Bundle data = new Bundle();
        data.putString("id", "push2");
        new DialogAction(app, data).execute();
        final ShadowApplication shadow = shadowOf(app);
        final AtomicReference<Intent> started = new AtomicReference<>();
        // The fetch finishes later, so the test polls for the started activity. The reference
        // keeps the first non-null intent, because getNextStartedActivity hands out each intent
        // only once.
        waitUntil(() -> {
            Intent next = shadow.getNextStartedActivity();
            if (next != null)
                started.set(next);
            return started.get() != null;
        });
        Intent intent = started.get();
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("push2", intent.getStringExtra("pushId"));
        // The page served for this id is expected under "html", after exactly one request.
        assertEquals("<html><body>push2</body></html>", new JSONObject(intent.getStringExtra("data")).getString("html"));
        assertEquals(1, server.requests("/pushdialog/push2").size());
    }

    @Test
    public void openUrlOpensItsUrl() {
        Bundle data = new Bundle();
        // This action reads its url from the "me.cheshmak.data" key, not from "customData" as the
        // dialog action does.
        data.putString("me.cheshmak.data", "{\"url\":\"http://127.0.0.1/news\"}");
        new OpenUrlAction(app, data).execute();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/news", intent.getDataString());
    }

    @Test
    public void noopDoesNothing() {
        new NoopAction(app, new Bundle()).execute();
        // Null means no activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
