/*
 * Drives the composer screens as a user would. Each test starts from the launcher through
 * AppStart.launch, which passes the splash screen. Results are read back from the list rows, from
 * the dialogs, popups and started intents that Robolectric records, and from composers.obj on
 * disk. Setting ValueStore.instance to null before a launch makes that launch read the saved state
 * again. saved() writes composers.obj before the launch that reads it, and AppStart.next follows
 * each screen a click opens.
 */
package com.dalterio.sam.fakedirect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalterio.sam.fakedirect.AppStart;
import com.dalterio.sam.fakedirect.R;
import com.dalterio.sam.fakedirect.model.Composer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.store.ValueStore;
import app.sync.response.LoopbackServer;
import pushserver.PushServer;
import sdk.util.SdkUtils;

/**
 * Native graphics makes created and decoded bitmaps hold real pixels, which centre() reads. The
 * lazy application is created only after the loopback server is up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ComposerActivityTest {
    /**
     * Prefix of the tour setting keys, followed by "setting.tour." and a tour's short name.
     */
    static final String KEY = "com.dalterio.sam.fakedirect.";
    /**
     * The permissions the avatar picker asks for, in the order the request is compared.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * This test's application, set in newProcess.
     */
    Context app;

    static PushServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Points the SDK at the loopback server before any App exists.
        server = AppStart.sdkServer();
    }

    @AfterClass
    public static void stopServer() {
        LoopbackServer.stop();
    }

    @Before
    public void newProcess() {
        server.config = "{}";
        // Drops the store's instance so the launch in this test reads settings afresh.
        ValueStore.instance = null;
        // Creates the App here, after the server config is reset.
        app = RuntimeEnvironment.getApplication();
    }

    // ---- helpers ----

    /** Composers saved by an earlier start, each with a one-colour avatar. */
    void saved(String... names) {
        // Written before home() is called, so the splash screen's load finds these composers.
        List<Composer> composers = new ArrayList<>();
        for (String name : names) {
            Composer composer = new Composer();
            // Each avatar is a 20 by 20 image of one colour, so its centre pixel is blue.
            composer.avatar.saveDrawable(app, image(Color.BLUE));
            composer.name = name;
            composer.title = name + " title";
            composer.time = "2020/01/31 - 02:05 PM";
            composers.add(composer);
        }
        // The file the app itself reads at start, and the same file AppStart.saved reads back.
        SdkUtils.writeObjectToFile(app, "composers.obj", composers);
    }

    BitmapDrawable image(int color) {
        // A 20 by 20 bitmap of one colour; centre() reads pixel (10, 10) of it.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return new BitmapDrawable(app.getResources(), bitmap);
    }

    /** The names composers.obj holds once the saves made so far are written. */
    static List<String> savedNames() throws Exception {
        List<String> names = new ArrayList<>();
        // AppStart.saved first waits for the saves queued on the AsyncTask executor.
        for (Composer composer : AppStart.saved()) names.add(composer.name);
        return names;
    }

    static ComposerActivity home() throws Exception {
        // launch follows the splash screen to the last screen it starts, which is the composer
        // list.
        return (ComposerActivity) AppStart.launch();
    }

    static List<View> rows(ComposerActivity home) {
        List<View> rows = new ArrayList<>();
        // The rows are the children of the first child of contentRecycler, so only rows that are
        // laid out are counted.
        ViewGroup list = (ViewGroup) home.contentRecycler.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Works only when the view holds a BitmapDrawable; for a 20 by 20 image it reads the pixel at
     * (10, 10).
     */
    static int centre(ImageView view) {
        Drawable d = view.getDrawable();
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The image picker the screen started (request code 203), if any. */
    static ShadowActivity.IntentForResult picker(Activity screen) {
        // Drains every activity started for a result and keeps the last GET_CONTENT one, or null.
        // A later call therefore sees only newer starts.
        ShadowActivity.IntentForResult picker = null;
        for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; )
            if (Intent.ACTION_GET_CONTENT.equals(started.intent.getAction())) picker = started;
        return picker;
    }

    /** The image picker answers with a picked red image. */
    void pick(Activity screen) throws Exception {
        ShadowActivity.IntentForResult picker = picker(screen);
        // The picker must have been started with request code 203.
        assertEquals(203, picker.requestCode);
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image(Color.RED).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's answer: RESULT_OK with a file URI to a red PNG written to the cache
        // directory.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static void press(android.app.Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // The click may post its work to the main looper, so the looper is idled before the caller
        // checks.
        ShadowLooper.idleMainLooper();
    }

    static AlertDialog longPress(View row) {
        // A long click on a row shows an item dialog: item 0 is Edit and item 1 is Delete.
        row.performLongClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void menu(ComposerActivity home, int item) {
        // Opens the popup menu. The item index is a child position: 0 restarts the tour, 1 opens
        // About and 2 opens the web page.
        home.menuButton.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
    }

    /** The tour prompts shown over the screen. */
    static int prompts(Activity screen) {
        // Idled first so prompts posted to the looper are attached. Every decor child whose class
        // name starts with the prompt class's name counts, its nested classes included.
        ShadowLooper.idleMainLooper();
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        int count = 0;
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i).getClass().getName().startsWith("uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt")) count++;
        return count;
    }

    /** A finger on the target that the tour prompt highlights. */
    static void tap(Activity screen, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // The target's centre in window coordinates; a down then an up at that point stands for a
        // tap.
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        View decor = screen.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    // ---- jobs ----

    @Test
    public void listShowsEachComposer() throws Exception {
        saved("Ann", "Bob");
        List<View> rows = rows(home());
        assertEquals(2, rows.size());
        // Rows follow the saved order, so Bob is the second row.
        assertEquals("Bob", text(rows.get(1), R.id.name));
        assertEquals("Bob title", text(rows.get(1), R.id.title));
        assertEquals("2020/01/31 - 02:05 PM", text(rows.get(1), R.id.time));
        assertEquals(Color.BLUE, centre((ImageView) rows.get(1).findViewById(R.id.avatar)));
    }

    @Test
    public void addComposer() throws Exception {
        ComposerActivity home = home();
        home.addButton.performClick();
        AddComposerActivity add = (AddComposerActivity) AppStart.next(home);
        // The time field starts at the current time in yyyy/MM/dd - hh:mm a form, within two
        // minutes.
        Date shown = new SimpleDateFormat("yyyy/MM/dd - hh:mm a", Locale.getDefault()).parse(add.timeInput.getText().toString());
        assertTrue(Math.abs(shown.getTime() - System.currentTimeMillis()) < 120_000);

        add.nameInput.setText("Ann");
        add.timeInput.performClick();
        // Clicking the time field opens the time picker first, and confirming it opens the date
        // picker. 14:05 on 2020-01-31 shows as 2020/01/31 - 02:05 PM.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 5);
        press(time, DialogInterface.BUTTON_POSITIVE);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2020, 0, 31);
        press(date, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2020/01/31 - 02:05 PM", add.timeInput.getText().toString());
        add.saveButton.performClick();

        // Saving finishes the add screen and puts the new composer in the list.
        assertTrue(add.isFinishing());
        View row = rows(home).get(0);
        assertEquals("Ann", text(row, R.id.name));
        // With the title left empty, the row and the saved composer get "Direct".
        assertEquals("Direct", text(row, R.id.title));
        assertEquals("2020/01/31 - 02:05 PM", text(row, R.id.time));
        Composer saved = AppStart.saved().get(0);
        assertEquals("Ann", saved.name);
        assertEquals("Direct", saved.title);
        assertEquals("2020/01/31 - 02:05 PM", saved.time);
    }

    @Test
    public void avatarAsksForStorageFirst() throws Exception {
        ComposerActivity home = home();
        home.addButton.performClick();
        // Built by hand so the controller stays here: its pause and resume stand for the system's
        // permission dialog closing.
        ActivityController<AddComposerActivity> screen =
                Robolectric.buildActivity(AddComposerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        AddComposerActivity add = screen.get();

        add.selectImageView.performClick();
        // One click asks for both storage permissions at once.
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadowOf(add).getLastRequestedPermission().requestedPermissions));
        screen.pause().resume(); // the system's permission dialog: refused
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        // A refusal shows this dialog; its negative button closes it and no picker is started.
        assertEquals("Permission Denied!", shadowOf(denied).getTitle().toString());
        press(denied, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(denied.isShowing());
        assertNull(picker(add));

        add.selectImageView.performClick();
        screen.pause().resume();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE); // Try again
        // Granted after the retry asked again, so the next resume goes on to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        screen.pause().resume(); // granted
        pick(add);
        // The picked red image becomes the avatar.
        assertEquals(Color.RED, centre(add.avatarView));
    }

    @Test
    public void saveIconAddsAndBackChangesNothing() throws Exception {
        ComposerActivity home = home();
        home.addButton.performClick();
        AddComposerActivity add = (AddComposerActivity) AppStart.next(home);
        add.nameInput.setText("Gone");
        // Back leaves the typed name unsaved: no row and no composer.
        add.backButton.performClick();
        assertTrue(add.isFinishing());
        assertEquals(0, rows(home).size());
        assertTrue(home.composers.isEmpty());

        home.addButton.performClick();
        add = (AddComposerActivity) AppStart.next(home);
        add.nameInput.setText("Ann");
        add.titleInput.setText("Work");
        // The save icon saves like the save button and keeps the typed title.
        add.saveIcon.performClick();
        assertEquals("Work", text(rows(home).get(0), R.id.title));
        assertEquals(Arrays.asList("Ann"), savedNames());
    }

    @Test
    public void editAndDelete() throws Exception {
        saved("Ann", "Bob");
        ComposerActivity home = home();
        // Edit on the second row opens the add screen filled with that composer.
        longPress(rows(home).get(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Edit
        AddComposerActivity edit = (AddComposerActivity) AppStart.next(home);
        assertEquals("Bob", edit.nameInput.getText().toString());
        assertEquals("Bob title", edit.titleInput.getText().toString());
        assertEquals("2020/01/31 - 02:05 PM", edit.timeInput.getText().toString());
        assertEquals(Color.BLUE, centre(edit.avatarView));
        edit.nameInput.setText("Bea");
        edit.saveButton.performClick();
        // Still two rows, with Bea in Bob's place: editing replaces a composer where it stands in
        // the list and in the file.
        assertEquals(2, rows(home).size());
        assertEquals("Bea", text(rows(home).get(1), R.id.name));
        assertEquals(Arrays.asList("Ann", "Bea"), savedNames());

        // Delete on the first row removes Ann from the list and from the file.
        shadowOf(longPress(rows(home).get(0))).clickOnItem(1); // Delete
        assertEquals(1, rows(home).size());
        assertEquals("Bea", text(rows(home).get(0), R.id.name));
        assertEquals(Arrays.asList("Bea"), savedNames());
    }

    @Test
    public void tapOpensTheComposersDirectScreen() throws Exception {
        saved("Ann", "Bob");
        ComposerActivity home = home();
        rows(home).get(1).performClick();
        // A tap opens the direct screen for that row's composer.
        ProfileActivity direct = (ProfileActivity) AppStart.next(home);
        assertEquals(home.composers.get(1), direct.composer);
    }

    @Test
    public void menuRestartsTheTourShowsAboutAndOpensTheWebPage() throws Exception {
        ComposerActivity home = home();
        menu(home, 1);
        // Item 1 opens About, and its back button closes it.
        AboutActivity about = (AboutActivity) AppStart.next(home);
        about.backButton.performClick();
        assertTrue(about.isFinishing());

        menu(home, 2);
        // Item 2 starts a VIEW intent for an https page.
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https", web.getData().getScheme());

        for (String tour : new String[]{"ca", "aca", "pa", "apa", "ma"})
            SdkUtils.saveSetting(home, KEY + "setting.tour." + tour, "false");
        menu(home, 0);
        // Item 0 finishes the list and starts the splash screen, which leads to a new list.
        assertTrue(home.isFinishing());
        Activity splash = AppStart.next(home);
        assertEquals(SplashActivity.class, splash.getClass());
        ComposerActivity again = (ComposerActivity) AppStart.next(splash);
        for (String tour : new String[]{"ca", "aca", "pa", "apa", "ma"})
            assertEquals(tour, "true", SdkUtils.getSetting(home, KEY + "setting.tour." + tour, null));
        // All five tours are set to "true" again, and the list shows its first prompt once more.
        assertEquals(1, prompts(again));
    }

    @Test
    public void toursShowOnceEach() throws Exception {
        ComposerActivity home = home();
        // One prompt shows at a time: tapping the add button's target moves it to the menu button,
        // and tapping that ends the tour and stores "false".
        assertEquals(1, prompts(home));
        tap(home, home.addButton);
        assertEquals(1, prompts(home));
        tap(home, home.menuButton);
        assertEquals(0, prompts(home));
        assertEquals("false", SdkUtils.getSetting(home, KEY + "setting.tour.ca", null));

        home.addButton.performClick();
        AddComposerActivity add = (AddComposerActivity) AppStart.next(home);
        // The add screen's tour highlights these six targets in this order, one prompt each.
        for (View target : new View[]{add.selectImageView, add.nameInput, add.titleInput, add.timeInput, add.saveButton, add.saveIcon}) {
            assertEquals(1, prompts(add));
            tap(add, target);
        }
        assertEquals(0, prompts(add));
        assertEquals("false", SdkUtils.getSetting(home, KEY + "setting.tour.aca", null));
        add.backButton.performClick();

        // A new start after both tours shows no prompt on either screen.
        ValueStore.instance = null;
        home = home();
        assertEquals(0, prompts(home));
        home.addButton.performClick();
        assertEquals(0, prompts(AppStart.next(home)));
    }

    @Test
    public void nextStartShowsWhatThisStartSaved() throws Exception {
        // Granted up front, so the avatar click goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ComposerActivity home = home();
        home.addButton.performClick();
        AddComposerActivity add = (AddComposerActivity) AppStart.next(home);
        add.selectImageView.performClick();
        pick(add);
        add.nameInput.setText("Kept");
        add.saveButton.performClick();
        assertEquals(Arrays.asList("Kept"), savedNames());

        ValueStore.instance = null; // a new process
        View row = rows(home()).get(0);
        assertEquals("Kept", text(row, R.id.name));
        // The picked image was saved with the composer, so the next start shows its red avatar.
        assertEquals(Color.RED, centre((ImageView) row.findViewById(R.id.avatar)));
    }
}
