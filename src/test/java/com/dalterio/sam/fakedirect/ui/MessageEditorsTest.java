/*
 * Robolectric tests cover the fourteen message editors, each started with the store entries the
 * chat puts before opening it. The list tests loop over EDITORS and call setUp again for each row,
 * so every editor gets a fresh store and its own two-message list. Each editor works on that same
 * list object, which is also the list of the stored composer. Helpers answer image picks with a
 * generated PNG, fill fields that may be absent and drive the time picker and then the date
 * picker. The tests check inserting at a position, like and seen rules, editing in place,
 * recreation, an abandoned edit, the picker chain and the warning for an earlier time.
 */
package com.dalterio.sam.fakedirect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterio.sam.fakedirect.AppStart;
import com.dalterio.sam.fakedirect.R;
import com.dalterio.sam.fakedirect.model.Composer;
import com.dalterio.sam.fakedirect.model.Message;
import com.dalterio.sam.fakedirect.model.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.store.ValueStore;

/**
 * The fourteen message editors, opened with the ValueStore extras MessageActivity and MessageAdapter put.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessageEditorsTest {
    static final String X = "com.dalterio.sam.fakedirect.extra.";
    /**
     * Pairs each editor with the type it saves. For kind k, the first-person (MF) editor saves 2k
     * - 1 and the other person's (MT) editor saves 2k; for example, AddMTPT4Activity saves 8.
     */
    static final Object[][] EDITORS = {
            {AddMFPT1Activity.class, 1}, {AddMTPT1Activity.class, 2}, {AddMFPT2Activity.class, 3},
            {AddMTPT2Activity.class, 4}, {AddMFPT3Activity.class, 5}, {AddMTPT3Activity.class, 6},
            {AddMFPT4Activity.class, 7}, {AddMTPT4Activity.class, 8}, {AddMFPT5Activity.class, 9},
            {AddMTPT5Activity.class, 10}, {AddMFPT6Activity.class, 11}, {AddMTPT6Activity.class, 12},
            {AddMFPT7Activity.class, 13}, {AddMTPT7Activity.class, 14}};
    /**
     * The pattern matches the message time strings: hh is the 12-hour clock and a is the AM/PM
     * marker.
     */
    static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy/MM/dd - hh:mm a", Locale.getDefault());

    ValueStore store;
    List<Message> messages;

    @Before
    public void setUp() {
        store = ValueStore.getInstance();
        // Clears the shared store's map in place, so entries left by the previous editor or test
        // are gone.
        store.values.clear();
        // Two messages of types 1 and 2, one hour apart on the same day.
        messages = new ArrayList<>(Arrays.asList(message(1, "2024/01/10 - 10:00 AM"), message(2, "2024/01/10 - 11:00 AM")));
        Profile profile = new Profile();
        // The profile holds this very list, so editor changes can be seen both through messages
        // and through the stored composers.
        profile.messages = messages;
        Composer composer = new Composer();
        composer.profiles.add(profile);
        store.put(X + "composers", new ArrayList<>(Arrays.asList(composer)));
    }

    static Message message(int type, String time) {
        Message m = new Message();
        m.messageType = type;
        m.messageTime = time;
        return m;
    }

    /** Opens the editor as the chat does: the profile's messages (and, for text, the typed text) in the store. */
    Activity open(Class<?> editor) throws Exception {
        store.put(X + "messages", messages);
        if (editor == AddMFPT1Activity.class || editor == AddMTPT1Activity.class)
            store.put(X + "message.message", "hello");
        Activity activity = AppStart.start(new Intent().setClassName("com.dalterio.sam.fakedirect", editor.getName()));
        // Storage read and write permissions are granted before any image pick runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view, then answers the cropper stand-in's pick (request 203) with the given image. */
    static void pick(Activity activity, int viewId, File image) {
        activity.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // 203 is the request code the editor uses for its image pick; the result returns the file
        // as a file Uri.
        assertEquals(203, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    static File image(int width, int height) throws Exception {
        // Each call overwrites the same cache file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // These helpers skip ids that the editor lacks, since not every editor has every field.
        if (view != null) view.performClick();
    }

    static void set(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        if (view != null) ((EditText) view).setText(text);
    }

    @Test
    public void everyEditorSavesItsTypeAtTheInsertPositionAndWritesComposers() throws Exception {
        File image = image(30, 20);
        for (Object[] row : EDITORS) {
            // @Before runs once per test method, so it is called again here to reset the state for
            // each editor.
            setUp();
            int type = (Integer) row[1];
            // Position 1 puts the new message at index 1, pushing the old second message to index
            // 2, hence a size of 3 and the check on get(1).
            store.put(X + "position", 1); // "insert after" the first message
            Activity editor = open((Class<?>) row[0]);
            String name = editor.getClass().getSimpleName();
            // A new message starts at the time of the message it is inserted before.
            assertEquals(name, "2024/01/10 - 11:00 AM", ((TextView) editor.findViewById(R.id.time)).getText().toString());
            boolean hasImage = editor.findViewById(R.id.select_image) != null;
            if (hasImage) pick(editor, R.id.select_image, image);
            if (editor.findViewById(R.id.select_avatar) != null) pick(editor, R.id.select_avatar, image);
            set(editor, R.id.username, "composer");
            click(editor, R.id.likable); // "raise to play" on the voice of the other person
            click(editor, R.id.sent);
            editor.findViewById(R.id.save).performClick();

            assertTrue(name, editor.isFinishing());
            assertEquals(name, 3, messages.size());
            Message saved = messages.get(1);
            assertEquals(name, type, saved.messageType);
            assertEquals(name, type, AppStart.saved().get(0).profiles.get(0).messages.get(1).messageType);
            if (type <= 2) assertEquals(name, "hello", saved.messageText);
            // Likable is expected to be true exactly when the editor has that switch, since the
            // click helper does nothing without it.
            assertEquals(name, editor.findViewById(R.id.likable) != null, saved.messageLikable);
            assertTrue(name, saved.messageSent);
            if (hasImage) {
                assertEquals(name, 30, saved.messageImage.width);
                assertEquals(name, 20, saved.messageImage.height);
            }
            if (editor.findViewById(R.id.username) != null) assertEquals(name, "composer", saved.messageComposerUsername);
            // A picked composer avatar must exist as a file under img/ in the cache, named by its
            // uuid.
            if (editor.findViewById(R.id.select_avatar) != null)
                assertTrue(name, new File(editor.getCacheDir(), "img/" + saved.messageComposerImage.uuid).exists());
        }
    }

    @Test
    public void likeAndSeenRules() throws Exception {
        for (Object[] row : EDITORS) {
            setUp();
            Activity editor = open((Class<?>) row[0]);
            CompoundButton likable = editor.findViewById(R.id.likable), fp = editor.findViewById(R.id.fp_like),
                    tp = editor.findViewById(R.id.tp_like), sent = editor.findViewById(R.id.sent),
                    seen = editor.findViewById(R.id.seen);
            String name = editor.getClass().getSimpleName();
            if (sent != null) { // not sent, not seen
                // Sent on, seen on, sent off: seen must end up unchecked and hidden.
                sent.performClick();
                seen.performClick();
                sent.performClick();
                assertFalse(name, seen.isChecked());
                assertEquals(name, View.GONE, seen.getVisibility());
            }
            if (fp == null) continue;
            // Odd types are the first person's. For them the other person's like leads and the own
            // like follows; for example, type 5 gives leader tp.
            boolean me = (Integer) row[1] % 2 == 1;
            CompoundButton leader = me ? tp : fp, follower = me ? fp : tp;
            View likes = editor.findViewById(R.id.like_container);
            // The like row stays hidden until the message is made likable.
            assertEquals(name, View.GONE, likes.getVisibility());
            likable.performClick();
            assertEquals(name, View.VISIBLE, likes.getVisibility());
            assertFalse(name, follower.isEnabled());
            leader.performClick();
            assertTrue(name, follower.isEnabled());
            follower.performClick();
            assertTrue(name, follower.isChecked());
            leader.performClick(); // the leader off takes the follower's like with it
            assertFalse(name, follower.isChecked());
            assertFalse(name, follower.isEnabled());
            leader.performClick();
            follower.performClick();
            likable.performClick(); // not likable: no like is kept
            assertFalse(name, fp.isChecked() || tp.isChecked());
            assertEquals(name, View.GONE, likes.getVisibility());
        }
    }

    @Test
    public void editPrefillsReplacesInPlaceAndWrites_extrasAreTakenOut() throws Exception {
        for (Object[] row : EDITORS) {
            setUp();
            Message old = messages.get(1);
            old.messageType = (Integer) row[1];
            old.messageText = "old";
            old.messageLikable = true;
            old.messageSent = true;
            old.messageSeen = true;
            store.put(X + "message", old); // MessageAdapter's "edit"
            store.put(X + "messages", messages);
            Activity editor = AppStart.start(new Intent().setClassName("com.dalterio.sam.fakedirect", ((Class<?>) row[0]).getName()));
            String name = editor.getClass().getSimpleName();
            // Opening the editor takes the edit entry out of the store, so a later open does not
            // edit again.
            assertFalse(name, store.contains(X + "message"));
            assertEquals(name, "2024/01/10 - 11:00 AM", ((TextView) editor.findViewById(R.id.time)).getText().toString());
            CompoundButton likable = editor.findViewById(R.id.likable), seen = editor.findViewById(R.id.seen);
            if (likable != null) assertTrue(name, likable.isChecked());
            // Every editor has a seen switch, so there is no null check here.
            assertTrue(name, seen.isChecked());
            if (editor.findViewById(R.id.message) != null && old.messageType > 2)
                assertEquals(name, "old", ((TextView) editor.findViewById(R.id.message)).getText().toString());
            // reset_time empties the time; after saving, the same object must hold an empty time
            // both in the list and in storage.
            editor.findViewById(R.id.reset_time).performClick(); // the edit: its time emptied
            editor.findViewById(R.id.act_save).performClick();
            assertEquals(name, 2, messages.size());
            // The edit replaces the message in place: the list keeps two entries and the same
            // object.
            assertSame(name, old, messages.get(1));
            assertEquals(name, "", old.messageTime);
            assertEquals(name, "", AppStart.saved().get(0).profiles.get(0).messages.get(1).messageTime);
            assertTrue(name, old.messageSeen);
        }
    }

    @Test
    public void aRecreatedEditorDoesNotCrash() throws Exception {
        for (Object[] row : EDITORS) {
            setUp();
            store.put(X + "messages", messages);
            // recreate destroys the activity and builds it again from its saved state; the list
            // must stay unchanged.
            Robolectric.buildActivity((Class<? extends Activity>) row[0]).setup().recreate();
            assertEquals(2, messages.size());
        }
    }

    @Test
    public void afterAnAbandonedEditTheNextAddAppends() throws Exception {
        Message old = messages.get(0);
        store.put(X + "message", old);
        store.put(X + "position", 0);
        // The first open has the edit and position entries and is left with the back button; the
        // second open must see neither.
        open(AddMFPT1Activity.class).findViewById(R.id.act_back).performClick();
        Activity editor = open(AddMFPT1Activity.class); // the footer's send: no message, no position
        ((EditText) editor.findViewById(R.id.message)).setText("new");
        editor.findViewById(R.id.save).performClick();
        assertEquals(3, messages.size());
        assertEquals("new", messages.get(2).messageText);
        // The abandoned edit left the old message's type untouched.
        assertEquals(1, old.messageType);
    }

    static Dialog latest() {
        // Idles first, so a dialog posted by the last click has already been shown.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Time picker, then date picker, each confirmed with its positive button. */
    static void pickTime(Activity editor, int year, int month, int day, int hour, int minute) {
        editor.findViewById(R.id.time).performClick();
        answer(year, month, day, hour, minute);
    }

    static void answer(int year, int month, int day, int hour, int minute) {
        TimePickerDialog time = (TimePickerDialog) latest();
        // Sets the hour and minute, then confirms; the confirm brings up the date picker, which
        // the next latest() returns.
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DatePickerDialog date = (DatePickerDialog) latest();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String format(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at zero, so 0 is January; seconds keep their current value, but
        // the pattern drops them.
        calendar.set(year, month, day, hour, minute);
        return FORMAT.format(calendar.getTime());
    }

    @Test
    public void everyEditorsPickerChainSetsItsOwnTimeField_aNewMessageGoesLast() throws Exception {
        for (Object[] row : EDITORS) {
            setUp();
            Activity editor = open((Class<?>) row[0]);
            // The picked time is later than both stored messages, so the date picker stays the
            // latest dialog and no warning opens.
            pickTime(editor, 2024, 0, 11, 15, 30);
            String name = editor.getClass().getSimpleName();
            assertEquals(name, format(2024, 0, 11, 15, 30), ((TextView) editor.findViewById(R.id.time)).getText().toString());
            assertTrue(name, latest() instanceof DatePickerDialog); // no warning: later than the last message
            // Saved with no insert position: at the end, with the picked time.
            editor.findViewById(R.id.save).performClick();
            assertEquals(name, 3, messages.size());
            assertEquals(name, (int) (Integer) row[1], messages.get(2).messageType);
            // With no position entry the new message goes last, at index 2, keeping the picked
            // time.
            assertEquals(name, format(2024, 0, 11, 15, 30), messages.get(2).messageTime);
        }
    }

    @Test
    public void earlierTimeAsksToReselect_noKeeps_yesPicksAgain_resetEmpties() throws Exception {
        Activity editor = open(AddMTPT4Activity.class);
        TextView time = editor.findViewById(R.id.time);
        // An hour earlier than a stored message, so the editor asks whether to reselect.
        pickTime(editor, 2024, 0, 9, 9, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().endsWith("Do you want to reselect the time?"));
        // The negative button keeps the earlier time as picked.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertEquals(format(2024, 0, 9, 9, 0), time.getText().toString());

        pickTime(editor, 2024, 0, 9, 8, 0);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button opens the pickers again; answer() completes them with a later time.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answer(2024, 0, 12, 12, 0); // the pickers again
        assertEquals(format(2024, 0, 12, 12, 0), time.getText().toString());

        editor.findViewById(R.id.reset_time).performClick();
        assertEquals("", time.getText().toString());
        editor.findViewById(R.id.save).performClick();
        // An emptied time is saved as an empty string.
        assertEquals("", messages.get(2).messageTime);
    }
}
