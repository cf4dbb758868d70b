/*
 * Robolectric tests for the startup path: the splash gets its config from the loopback push server
 * through the SDK, stores it as AppData under KEY plus "extra.app.data", then either offers an
 * update in a dialog or moves on to the composer list. The server runs once for the class; before
 * each test its config is reset to an empty object and the store is cleared, so each launch
 * behaves like a new process.
 */
package com.dalterio.sam.fakedirect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dalterio.sam.fakedirect.AppStart;
import com.dalterio.sam.fakedirect.model.AppData;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.store.ValueStore;
import app.sync.response.LoopbackServer;
import pushserver.PushServer;
import sdk.util.SdkUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SplashActivityTest {
    /**
     * Prefix shared by the store keys and the SDK settings read below.
     */
    static final String KEY = "com.dalterio.sam.fakedirect.";
    static final String LINK = "http://127.0.0.1/app";

    static PushServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.sdkServer();
    }

    @AfterClass
    public static void stopServer() {
        LoopbackServer.stop();
    }

    @Before
    public void newProcess() {
        // An empty config gives the defaults the first test checks: version 1, empty link, no
        // forced update, ads on.
        server.config = "{}";
        ValueStore.instance = null;
    }

    /** The server's config reaches the SDK, then the launcher starts. */
    static Activity launchWith(String config) throws Exception {
        // Served before launch so the splash's request sees this config.
        LoopbackServer.serveConfig(config);
        return AppStart.launch();
    }

    static AppData appData() {
        return ValueStore.getInstance().get(KEY + "extra.app.data", null);
    }

    @Test
    public void firstStartTurnsEveryTourOnAndOpensTheList() throws Exception {
        // With the empty config there is no update, so launching ends on ComposerActivity with an
        // empty composer list.
        Activity screen = AppStart.launch();
        assertEquals(ComposerActivity.class, screen.getClass());
        assertTrue(((ComposerActivity) screen).composers.isEmpty());
        // Every named tour is switched on, while the "setting.tour" key itself holds "false".
        for (String tour : new String[]{"ca", "aca", "pa", "apa", "ma"})
            assertEquals(tour, "true", SdkUtils.getSetting(screen, KEY + "setting.tour." + tour, null));
        assertEquals("false", SdkUtils.getSetting(screen, KEY + "setting.tour", null));
        assertEquals(1, appData().versionCode);
        assertEquals("", appData().updateLink);
        assertFalse(appData().forceUpdate);
        assertTrue(appData().showAds);
    }

    @Test
    public void updateOpensTheLinkAndCloses() throws Exception {
        // Version 2 is newer than the installed app, so the splash stays up with the update
        // dialog; showAds false is stored as served.
        Activity splash = launchWith("{\"versionCode\":2,\"updateLink\":\"" + LINK + "\",\"showAds\":false}");
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals(2, appData().versionCode);
        assertFalse(appData().showAds);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Available!", shadowOf(dialog).getTitle().toString());
        // Positive opens the link in a view intent and finishes the splash without opening the
        // list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(LINK), view.getData());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cancelGoesOnToTheListUnlessTheUpdateIsForced() throws Exception {
        Activity splash = launchWith("{\"versionCode\":2,\"updateLink\":\"" + LINK + "\"}");
        // Negative on an optional update goes on to the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(ComposerActivity.class, AppStart.next(splash).getClass());

        // Cleared again so the second launch stores its own AppData.
        ValueStore.instance = null;
        splash = launchWith("{\"versionCode\":2,\"updateLink\":\"" + LINK + "\",\"forceUpdate\":true}");
        assertTrue(appData().forceUpdate);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // When the update is forced, negative starts nothing and closes the splash.
        assertNull(AppStart.next(splash));
        assertTrue(splash.isFinishing());

        // The installed app is that version already: no dialog, even when forced.
        ValueStore.instance = null;
        // Sets the installed versionCode to 2 in Robolectric's package manager, equal to the
        // served version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        assertEquals(ComposerActivity.class, launchWith("{\"versionCode\":2,\"forceUpdate\":true}").getClass());
    }
}
