/*
 * Robolectric tests drive the chat screen, MessageActivity, through the shared ValueStore. setUp
 * builds one composer holding one profile with two messages and stores the composers list. chat()
 * then puts the per-chat entries and builds the activity, so any change a test makes to the
 * profile must come before chat() is called. Static helpers find rows, tap the last popup, pick
 * items in the last alert dialog and read which activity a click started. The tests cover row
 * layouts, time labels, like and seen marks, opening editors, saving, long-press menus, screenshot
 * mode with ads, redrawing the list and the one-time tour.
 */
package com.dalterio.sam.fakedirect.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalterio.sam.fakedirect.AppStart;
import com.dalterio.sam.fakedirect.App;
import com.dalterio.sam.fakedirect.R;
import com.dalterio.sam.fakedirect.model.AppData;
import com.dalterio.sam.fakedirect.model.Composer;
import com.dalterio.sam.fakedirect.model.Message;
import com.dalterio.sam.fakedirect.model.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.font.FontStyleSpan;
import app.store.ValueStore;
import sdk.util.SdkUtils;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessageActivityTest {
    /**
     * Prefix shared by every store key used here; each key is this prefix plus a suffix such as
     * "composers" or "profile".
     */
    static final String X = "com.dalterio.sam.fakedirect.extra.";
    ValueStore store;
    Composer composer;
    Profile profile;

    @Before
    public void setUp() throws Exception {
        // The static singleton is cleared before getInstance, and again in tearDown, so that no
        // test sees entries left by another.
        ValueStore.instance = null;
        store = ValueStore.getInstance();
        composer = new Composer();
        composer.name = "sam";
        composer.title = "Direct";
        composer.time = "2024/05/10 - 10:00 AM";
        profile = new Profile();
        profile.username = "jane";
        profile.verified = true;
        // With storyState 1 the first test expects the avatar to be drawn inside the unseen ring.
        profile.storyState = 1;
        // Type 1 is a message from the first person and type 2 one from the other person, so the
        // chat starts with one row for each side.
        profile.messages.add(msg(1, "hello", ""));
        profile.messages.add(msg(2, "hi", ""));
        composer.profiles.add(profile);
        // Wrapped in an ArrayList because the list that Arrays.asList returns has a fixed size and
        // cannot grow.
        store.put(X + "composers", new ArrayList<>(Arrays.asList(composer)));
    }

    @After
    public void tearDown() {
        ValueStore.instance = null;
    }

    /**
     * Builds a message of the given type. It sets the poster name that the IGTV, story and post
     * rows display, and gives the image a 100 by 100 size.
     */
    static Message msg(int type, String text, String time) {
        Message m = new Message();
        m.messageType = type;
        m.messageText = text;
        m.messageTime = time;
        m.messageComposerUsername = "poster";
        // A chained assignment: width and height both get 100.
        m.messageImage.width = m.messageImage.height = 100;
        return m;
    }

    // The store entries ProfileListAdapter's row click puts before it opens the chat.
    ActivityController<MessageActivity> chat(boolean showAds) {
        // Only the last argument is used by the tests: it turns ads on or off, as the screenshot
        // test shows through appData.showAds.
        store.put(X + "app.data", new AppData(1, "", false, showAds));
        store.put(X + "composer_avatar", composer.avatar);
        store.put(X + "composer", composer.toCalendar());
        store.put(X + "profile", profile);
        store.put(X + "update.position", 0);
        // setup() runs create, start, resume and makes the activity visible, so the rows are laid
        // out before the test reads them.
        return Robolectric.buildActivity(MessageActivity.class).setup();
    }

    static void idle(long ms) {
        // Moves the paused main looper clock forward by ms, running every task due in that time,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static View row(MessageActivity a, int position) {
        // Returns null for any position that has no attached view.
        return a.contentRecycler.getLayoutManager().findViewByPosition(position);
    }

    static int rows(MessageActivity a) {
        // Counts the children of the recycler's first child, so it depends on that child holding
        // one view per message.
        return ((ViewGroup) a.contentRecycler.getChildAt(0)).getChildCount();
    }

    // Taps a view of the popup window shown last.
    static void tapPopup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        // The 300 ms idle lets delayed work posted by the click run before the test checks
        // anything.
        idle(300);
    }

    static Class<?> started(MessageActivity a) {
        // Runs pending main-looper tasks first, so a start that a click posted has already
        // happened.
        idle(0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Returns null both when nothing was started and when the intent has no explicit
        // component.
        return intent == null ? null : intent.getComponent() == null ? null : classOf(intent);
    }

    static Class<?> classOf(Intent intent) {
        try {
            // Resolves the class named in the intent's component; the checked exception is
            // rethrown unchecked.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    static void pick(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the list item at that index in the dialog shown last; the idle lets any follow-up
        // dialog appear before the next pick.
        shadowOf(dialog).clickOnItem(item);
        idle(0);
    }

    @Test
    public void aProfileTappedOnTheDirectScreenOpensItsChat() throws Exception {
        // Gives the profile a saved avatar so the chat's avatar view has a drawable to show.
        profile.avatar.saveDrawable(RuntimeEnvironment.getApplication(), new ColorDrawable(0xFF0000FF));
        // Follows the real path: the home list's first row opens ProfileActivity, and that
        // screen's row 1 opens the chat.
        ComposerActivity home = (ComposerActivity) AppStart.launch();
        ((RecyclerView) home.findViewById(R.id.content_recycler)).getLayoutManager().findViewByPosition(0).performClick();
        ProfileActivity direct = AppStart.next(home);
        direct.contentRecycler.getLayoutManager().findViewByPosition(1).performClick();
        MessageActivity chat = AppStart.next(direct);

        // assertSame proves the chat holds the very profile object from the store, not an equal
        // copy.
        assertSame(profile, chat.profile);
        assertEquals("jane", chat.usernameView.getText().toString());
        assertEquals(View.VISIBLE, chat.verifiedIcon.getVisibility());
        assertEquals(R.drawable.ring_unseen, shadowOf(chat.avatarBorder.getBackground()).getCreatedFromResId());
        assertNotNull(chat.avatarView.getDrawable());
        assertEquals(2, rows(chat));
        // The list keeps its room beside the banner.
        assertTrue(chat.contentRecycler.getHeight() > chat.footer.getHeight());
        assertEquals("hello", ((TextView) row(chat, 0).findViewById(R.id.message)).getText().toString());
        assertEquals("hi", ((TextView) row(chat, 1).findViewById(R.id.message)).getText().toString());
        // A normal chat window is marked secure; the screenshot test checks that the reopened copy
        // clears this flag.
        assertTrue((chat.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    // The tree of view classes and ids: a row's tree tells which layout it came from.
    static String tree(View v) {
        // Writes the simple class name followed by the id, then each child's tree in parentheses.
        // For example, a FrameLayout with id 5 holding a TextView with id 7 gives
        // "FrameLayout5(TextView7)". Bound text does not change the result, only the structure
        // does.
        StringBuilder b = new StringBuilder(v.getClass().getSimpleName()).append(v.getId());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append('(').append(tree(((ViewGroup) v).getChildAt(i))).append(')');
        return b.toString();
    }

    static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void eachTypeHasItsRowAndContent() throws Exception {
        profile.messages.clear();
        // Adds one message for each of the 14 types, in order, so the row at index i has type i +
        // 1.
        for (int type = 1; type <= 14; type++) profile.messages.add(msg(type, "text " + type, ""));
        // Makes message 2 the emoji-only text case checked further down.
        profile.messages.get(1).messageText = "\uD83D\uDE00\u2764";
        // Index 3 is type 4, the other person's voice message; index 4, type 5, is made playable;
        // index 5, type 6, is left unplayable.
        profile.messages.get(3).messageLikable = true;
        profile.messages.get(4).messagePlayable = true;
        MessageActivity chat = chat(true).get();

        int[] fp = {R.layout.rvm_fp_type1, R.layout.rvm_fp_type2, R.layout.rvm_fp_type3, R.layout.rvm_fp_type4,
                R.layout.rvm_fp_type5, R.layout.rvm_fp_type6, R.layout.rvm_fp_type7};
        int[] tp = {R.layout.rvm_tp_type1, R.layout.rvm_tp_type2, R.layout.rvm_tp_type3, R.layout.rvm_tp_type4,
                R.layout.rvm_tp_type5, R.layout.rvm_tp_type6, R.layout.rvm_tp_type7};
        for (int i = 0; i < 14; i++) {
            // Even indexes (odd types) use the fp layouts and odd indexes the tp layouts, at index
            // i / 2. For example, i = 5 (type 6) inflates tp[2], rvm_tp_type3. Passing false
            // inflates a fresh tree without attaching it, so it can be compared with the bound
            // row.
            View layout = chat.getLayoutInflater().inflate((i % 2 == 0 ? fp : tp)[i / 2], chat.contentRecycler, false);
            assertEquals("type " + (i + 1), tree(layout), tree(row(chat, i)));
        }
        // Text: a bubble, except emoji-only text.
        TextView bubble = row(chat, 0).findViewById(R.id.message), emoji = row(chat, 1).findViewById(R.id.message);
        assertEquals("text 1", bubble.getText().toString());
        assertNotNull(bubble.getBackground());
        assertNull(emoji.getBackground());
        assertTrue(emoji.getTextSize() > bubble.getTextSize());
        // Voice: "raise to play" when likable; image or video: the play icon when playable.
        assertEquals(View.VISIBLE, shown(row(chat, 3), R.id.raise_to_play));
        assertEquals(View.VISIBLE, shown(row(chat, 4), R.id.play));
        assertEquals(View.GONE, shown(row(chat, 5), R.id.play));
        // IGTV: its poster and text; story: whose story.
        assertEquals("poster", text(row(chat, 8), R.id.composer_username).toString());
        assertEquals("text 10", text(row(chat, 9), R.id.message).toString());
        assertEquals("You sent poster's story", text(row(chat, 10), R.id.story_title).toString());
        assertEquals("Sent poster's story", text(row(chat, 11), R.id.story_title).toString());
        // Post: the poster's name in bold before the text.
        for (int i : new int[]{12, 13}) {
            Spanned post = (Spanned) text(row(chat, i), R.id.message);
            // The text is the poster name, a space, then the message text. The single span covers
            // 0 to 6, exactly the six letters of "poster", and not the space.
            assertEquals("poster text " + (i + 1), post.toString());
            FontStyleSpan[] spans = post.getSpans(0, post.length(), FontStyleSpan.class);
            assertEquals(1, spans.length);
            assertEquals(0, post.getSpanStart(spans[0]));
            assertEquals(6, post.getSpanEnd(spans[0]));
            assertNotNull(spans[0].typeface);
        }
    }

    @Test
    public void timeLabelsShowWhereTheAdapterDecides() throws Exception {
        profile.messages.clear();
        // Future days, so that the empty time (read as now) is not the latest.
        String[] times = {"2099/05/01 - 09:00 AM", "2099/05/07 - 09:00 AM", "2099/05/09 - 09:00 AM", "2099/05/10 - 08:00 AM",
                "2099/05/10 - 08:30 AM", "", "2099/05/10 - 08:40 AM", "2099/05/11 - 09:00 AM"};
        // Types alternate between 1 and 2 through 1 + i % 2; for example, i = 5 gives type 2 with
        // an empty time.
        for (int i = 0; i < times.length; i++) profile.messages.add(msg(1 + i % 2, "m" + i, times[i]));
        MessageActivity chat = chat(true).get();

        // The latest message (not the composer's time) is "today"; none within 2 hours of the last label.
        String[] labels = {"May 01, 9:00 AM", "Thu 9:00 AM", "Sat 9:00 AM", "Yesterday 8:00 AM", null, null,
                "Yesterday 8:40 AM", "Today 9:00 AM"};
        for (int i = 0; i < labels.length; i++) {
            TextView time = row(chat, i).findViewById(R.id.time);
            // A null label means the time view must be GONE; otherwise it must be VISIBLE with
            // exactly that text.
            assertEquals("message " + i, labels[i] == null ? View.GONE : View.VISIBLE, time.getVisibility());
            if (labels[i] != null) assertEquals(labels[i], time.getText().toString());
        }
    }

    @Test
    public void likesSentAndSeenMarks() throws Exception {
        profile.messages.clear();
        Message[] m = {msg(1, "a", ""), msg(1, "b", ""), msg(2, "c", ""), msg(2, "d", ""), msg(1, "e", ""), msg(1, "f", "")};
        m[0].messageTPLiked = true;
        // Message b is sent and liked by both sides, which should hide the like_tp mark and show
        // like_fp on its row.
        m[1].messageSent = m[1].messageFPLiked = m[1].messageTPLiked = true;
        m[2].messageLikable = true;
        // Only the last message is seen; the assertions below expect its row to show seen in place
        // of sent.
        m[5].messageSeen = true;
        profile.messages.addAll(Arrays.asList(m));
        MessageActivity chat = chat(true).get();

        // Mine: liked by them; liked by both; unsent but a later one was sent; unsent; the last one seen.
        View r = row(chat, 0);
        assertEquals(View.VISIBLE, shown(r, R.id.like_container));
        assertEquals(View.VISIBLE, shown(r, R.id.like_tp));
        assertEquals(View.GONE, shown(r, R.id.like_fp));
        assertEquals(View.VISIBLE, shown(r, R.id.avatar_like_tp));
        assertEquals(View.GONE, shown(r, R.id.sent));
        assertEquals(View.GONE, shown(row(chat, 1), R.id.like_tp));
        assertEquals(View.VISIBLE, shown(row(chat, 1), R.id.like_fp));
        assertEquals(View.VISIBLE, shown(row(chat, 4), R.id.sent));
        assertEquals(View.GONE, shown(row(chat, 4), R.id.seen));
        assertEquals(View.VISIBLE, shown(row(chat, 5), R.id.seen));
        assertEquals(View.GONE, shown(row(chat, 5), R.id.sent));
        // Theirs: likable shows "tap to like"; the avatar only before one of mine.
        assertEquals(View.VISIBLE, shown(row(chat, 2), R.id.tap_to_like));
        assertEquals(View.GONE, shown(row(chat, 3), R.id.like_container));
        // INVISIBLE rather than GONE: the avatar still takes up its space in the row.
        assertEquals(View.INVISIBLE, shown(row(chat, 2), R.id.avatar));
        assertEquals(View.VISIBLE, shown(row(chat, 3), R.id.avatar));
    }

    @Test
    public void eachControlAndSideOpensItsEditor() throws Exception {
        MessageActivity chat = chat(true).get();
        // The sticker button is listed four times because its popup offers four kinds; menu gives
        // the item tapped for each turn.
        View[] controls = {chat.voiceButton, chat.galleryButton, chat.stickerButton, chat.stickerButton, chat.stickerButton, chat.stickerButton};
        // Zero means the control goes straight to the side popup, with no menu step first.
        int[] menu = {0, 0, R.id.post, R.id.story, R.id.igtv, R.id.heart};
        // Column 0 is for the left side and opens the other person's editor (MT); column 1 is for
        // the right side and opens the first person's editor (MF).
        Class<?>[][] editors = {{AddMTPT2Activity.class, AddMFPT2Activity.class}, {AddMTPT3Activity.class, AddMFPT3Activity.class},
                {AddMTPT7Activity.class, AddMFPT7Activity.class}, {AddMTPT6Activity.class, AddMFPT6Activity.class},
                {AddMTPT5Activity.class, AddMFPT5Activity.class}, {AddMTPT4Activity.class, AddMFPT4Activity.class}};
        int[] sides = {R.id.left, R.id.right};
        for (int i = 0; i < controls.length; i++)
            for (int side = 0; side < 2; side++) {
                // Clearing the key before each click lets the assertSame below prove that this
                // click put the list back.
                store.remove(X + "messages", null);
                controls[i].performClick();
                idle(0);
                if (menu[i] != 0) tapPopup(menu[i]);
                tapPopup(sides[side]);
                assertEquals(editors[i][side], started(chat));
                // The editors receive the profile's own list object, so an added message shows up
                // in the chat without copying.
                assertSame(profile.messages, store.get(X + "messages", null));
            }
        // Text: typing turns the footer into Send, which asks the side.
        chat.messageInput.setText("hey");
        assertEquals(View.VISIBLE, chat.sendButton.getVisibility());
        assertEquals(View.GONE, chat.voiceButton.getVisibility());
        Class<?>[] text = {AddMTPT1Activity.class, AddMFPT1Activity.class};
        for (int side = 0; side < 2; side++) {
            chat.sendButton.performClick();
            tapPopup(sides[side]);
            assertEquals(text[side], started(chat));
            // remove both reads and clears the typed text, so each side's turn starts without it.
            assertEquals("hey", store.remove(X + "message.message", null));
        }
    }

    @Test
    public void aMessageSavedInItsEditorShowsOnReturnAndIsWritten() throws Exception {
        ActivityController<MessageActivity> controller = chat(true);
        MessageActivity chat = controller.get();
        chat.messageInput.setText("new one");
        chat.sendButton.performClick();
        tapPopup(R.id.right);
        AddMFPT1Activity editor = AppStart.next(chat);
        // The chat is paused and stopped while the editor is in front, as happens on a device, so
        // the save can be picked up on restart.
        controller.pause().stop();
        editor.findViewById(R.id.save).performClick();
        assertTrue(editor.isFinishing());
        // Restarting and resuming the chat must show the third row and empty the input box.
        controller.restart().resume();

        assertEquals(3, rows(chat));
        assertEquals("new one", text(row(chat, 2), R.id.message).toString());
        assertEquals("", chat.messageInput.getText().toString());
        // AppStart.saved() reads back what was written, showing that the save reached storage as
        // well as the list.
        assertEquals("new one", AppStart.saved().get(0).profiles.get(0).messages.get(2).messageText);
    }

    @Test
    public void longPressEditsOrInsertsThroughTheEditorOfTheChosenTypeAndSide() throws Exception {
        MessageActivity chat = chat(true).get();
        row(chat, 1).performLongClick();
        // Row 1 is type 2, a message from the other person, so "edit" (item 0) opens
        // AddMTPT1Activity with that same message object.
        pick(0);
        AddMTPT1Activity editor = AppStart.next(chat);
        assertSame(profile.messages.get(1), editor.message);
        assertEquals("hi", ((EditText) editor.findViewById(R.id.message)).getText().toString());

        // Insert before the first: Heart, Them; after it: Post, Me.
        row(chat, 0).performLongClick();
        // In the long-press menu, item 1 inserts before and item 2 inserts after. Item 3 of the
        // type list is Heart. In the side list, 1 is Them and 0 is Me, which is the reverse of the
        // popup's left and right order.
        pick(1);
        pick(3);
        pick(1);
        assertEquals(AddMTPT4Activity.class, started(chat));
        // Inserting before row 0 stores position 0; inserting after it, below, stores position 1.
        assertEquals(0, (int) store.remove(X + "position", null));
        row(chat, 0).performLongClick();
        pick(2);
        pick(6);
        pick(0);
        assertEquals(AddMFPT7Activity.class, started(chat));
        assertEquals(1, (int) store.remove(X + "position", null));
        assertSame(profile.messages, store.get(X + "messages", null));

        // A cancelled insert leaves no position behind, so the next add appends.
        row(chat, 0).performLongClick();
        pick(1);
        android.app.AlertDialog typeDialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the type dialog must remove the position stored by the first pick.
        typeDialog.cancel();
        idle(0);
        assertFalse(store.contains(X + "position"));
    }

    @Test
    public void longPressDeleteRemovesTheRowAndSaves() throws Exception {
        profile.messages.add(msg(1, "bye", "2099/05/10 - 11:00 AM"));
        // Messages end up one half hour apart, with the third three hours after the second, so the
        // label rule can be checked after a delete.
        profile.messages.get(0).messageTime = "2099/05/10 - 08:00 AM";
        profile.messages.get(1).messageTime = "2099/05/10 - 08:30 AM";
        MessageActivity chat = chat(true).get();
        row(chat, 1).performLongClick();
        // Item 3 of the long-press menu deletes the row.
        pick(3);
        assertEquals(2, rows(chat));
        assertEquals("bye", text(row(chat, 1), R.id.message).toString());
        // Its label is decided again: 3 hours after the shown one before it.
        assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.time).getVisibility());
        assertEquals(2, AppStart.saved().get(0).profiles.get(0).messages.size());
    }

    static View snackbarButton(MessageActivity a) {
        // Finds the view whose tag is the Snackbar class object; its last child is the action
        // button and its first child the text.
        ViewGroup bar = a.findViewById(android.R.id.content).findViewWithTag(com.google.android.material.snackbar.Snackbar.class);
        return bar == null ? null : bar.getChildAt(bar.getChildCount() - 1);
    }

    static String snackbarText(MessageActivity a) {
        ViewGroup bar = a.findViewById(android.R.id.content).findViewWithTag(com.google.android.material.snackbar.Snackbar.class);
        return bar == null ? null : ((TextView) bar.getChildAt(0)).getText().toString();
    }

    @Test
    public void screenshotModeReopensTheChatWithoutSecureFlag() throws Exception {
        MessageActivity chat = chat(true).get();
        // Ads on, none loaded: an error whose Ok reopens the chat.
        App.instance.getInterstitialAd().show();
        chat.videoButton.performClick();
        // With ads on but no ad loaded, nothing starts; an error snackbar appears instead.
        assertNull(started(chat));
        assertEquals("Error: Cant load Ad. review your network connection!", snackbarText(chat));
        snackbarButton(chat).performClick();
        assertEquals(MessageActivity.class, started(chat));

        // Ads on, one loaded: the ad shows and closes, then the same chat reopens, screenshots allowed.
        chat.videoButton.performClick();
        // The intent is read directly, without started(), so the test can build a copy of the
        // reopened chat from it.
        Intent reopen = shadowOf(chat).getNextStartedActivity();
        assertEquals(MessageActivity.class, classOf(reopen));
        // Building from the intent keeps its extras, which carry screenshot mode into the copy.
        ActivityController<MessageActivity> copy = Robolectric.buildActivity(MessageActivity.class, reopen).setup();
        assertEquals(0, copy.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals("Now you can take screenshots.", snackbarText(copy.get()));
        assertSame(profile, copy.get().profile);
        assertFalse(copy.get().showTour);
        copy.pause();
        // Pausing the copy finishes it, so a screenshot-mode chat does not stay on the back stack.
        assertTrue(copy.get().isFinishing());

        // Ads off: at once.
        chat.appData.showAds = false;
        chat.videoButton.performClick();
        assertEquals(MessageActivity.class, started(chat));

        // No app data: ads count as on.
        chat.appData = null;
        chat.videoButton.performClick();
        assertEquals(MessageActivity.class, started(chat));

        // None loaded and the error goes away without Ok: the chat's next launch is still secure.
        App.instance.getInterstitialAd().setAdListener(null);
        App.instance.getInterstitialAd().show();
        chat.videoButton.performClick();
        // Three seconds pass with no tap, so the snackbar times out and disappears.
        idle(3000);
        assertNull(snackbarText(chat));
        assertNull(started(chat));
        // A fresh chat built afterwards must still have FLAG_SECURE.
        assertNotEquals(0, chat(true).get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void infoIconRedrawsTheList() throws Exception {
        MessageActivity chat = chat(true).get();
        // The message is added behind the adapter's back, so the row count stays at 2 until the
        // info button redraws the list.
        profile.messages.add(msg(1, "late", ""));
        assertEquals(2, rows(chat));
        chat.infoButton.performClick();
        assertEquals(3, rows(chat));
        assertEquals("late", text(row(chat, 2), R.id.message).toString());
    }

    @Test
    public void tourShowsOnceAndItsEndOpensTheStickerMenuAndBanner() throws Exception {
        MessageActivity chat = chat(true).get();
        // The banner is hidden first, so the check after the tour shows that the tour's end brings
        // it back.
        chat.adView.setVisibility(View.GONE);
        ViewGroup decor = (ViewGroup) chat.getWindow().getDecorView();
        // The tour has one prompt per target, in this order, each added as the decor view's last
        // child. A touch at the target's center must dismiss it and bring up the next prompt.
        for (View target : new View[]{chat.messageInput, chat.footer, chat.voiceButton, chat.galleryButton, chat.stickerButton}) {
            View prompt = decor.getChildAt(decor.getChildCount() - 1);
            int[] at = new int[2];
            target.getLocationInWindow(at);
            // Arguments are down time, event time, action, x, y and meta state.
            prompt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                    at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, 0));
            assertNotSame(prompt, decor.getChildAt(decor.getChildCount() - 1));
        }
        // When the tour ends, only the decor's original child is left.
        assertEquals(1, decor.getChildCount());
        assertEquals(View.VISIBLE, chat.adView.getVisibility());
        assertSame(chat.rootLayout, chat.adView.getParent());
        // After 600 ms the sticker popup has opened; its post item shows it is the sticker menu.
        idle(600);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.post));
        // The tour writes "false" under its setting key; "true" is only the default passed for a
        // missing value.
        assertEquals("false", SdkUtils.getSetting(chat, "com.dalterio.sam.fakedirect.setting.tour.ma", "true"));

        // A second chat reads that setting and adds no prompt over the window.
        MessageActivity again = chat(true).get();
        assertFalse(again.showTour);
        assertEquals(1, ((ViewGroup) again.getWindow().getDecorView()).getChildCount());
    }
}
