/*
 * Robolectric tests for the profile list screen, reached the way a user would: each test puts one
 * composer in ValueStore where the splash would leave it, launches through AppStart, taps that
 * composer's row and gets the ProfileActivity that AppStart.next reports as started. The static
 * helpers build composers and profiles, read rows out of the list, drive the long-press and save
 * flows, and check the secure window flag, on-screen text and tour prompts. The launcher is kept
 * in a static field so a test can finish the profile screen and reopen it to see what was
 * persisted. The store singleton is cleared before every test so no values carry over.
 */
package com.dalterio.sam.fakedirect.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dalterio.sam.fakedirect.App;
import com.dalterio.sam.fakedirect.AppStart;
import com.dalterio.sam.fakedirect.R;
import com.dalterio.sam.fakedirect.model.AppData;
import com.dalterio.sam.fakedirect.model.Composer;
import com.dalterio.sam.fakedirect.model.Message;
import com.dalterio.sam.fakedirect.model.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.store.ValueStore;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import sdk.util.SdkUtils;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfileActivityTest {
    /**
     * Set by openDirect; reopen taps this screen's first row again, so reopen only works after
     * openDirect in the same test.
     */
    static Activity home;

    @Before
    public void resetStore() {
        // Dropping the singleton makes each test start with an empty store, as a fresh process
        // would.
        ValueStore.instance = null;
    }

    /**
     * The RecyclerView's first child is the group that holds the rows; in the profile screen its
     * child 0 is not a profile, so profile rows start at index 1, while in the launcher child 0 is
     * the first composer.
     */
    public static ViewGroup rows(Activity activity) {
        return (ViewGroup) ((RecyclerView) activity.findViewById(R.id.content_recycler)).getChildAt(0);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Launcher to the composer list holding the given composer (as the splash leaves it), then its row tapped. */
    public static ProfileActivity openDirect(Composer composer) throws Exception {
        List<Composer> composers = new ArrayList<>();
        composers.add(composer);
        // The list must be stored before launch so the launcher finds it.
        ValueStore.getInstance().put("com.dalterio.sam.fakedirect.extra.composers", composers);
        home = AppStart.launch();
        return reopen();
    }

    static ProfileActivity reopen() throws Exception {
        // Taps the launcher's first row, which is the one composer stored by openDirect, and
        // returns the screen that tap started.
        rows(home).getChildAt(0).performClick();
        return AppStart.next(home);
    }

    public static Composer composer(String title, Profile... profiles) {
        Composer composer = new Composer();
        composer.title = title;
        // Every composer gets this time; the 5m expected in directScreenShowsTitleAndProfileRows
        // matches the five minutes between it and that test's unread message time.
        composer.time = "2020/01/10 - 10:00 AM";
        for (Profile p : profiles) composer.profiles.add(p);
        return composer;
    }

    public static Profile profile(String username, int storyState, boolean verified, boolean muted, Message... messages) {
        Profile profile = new Profile();
        profile.username = username;
        profile.storyState = storyState;
        profile.verified = verified;
        profile.muted = muted;
        for (Message m : messages) profile.messages.add(m);
        return profile;
    }

    /** Dismisses the tour prompts shown over the screen with the back key, one after the other; how many there were. */
    static int dismissPrompts(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int count = 0;
        // Walks the window's children from the top; the cap of ten stops the loop if a prompt
        // never leaves after the back key.
        for (int i = decor.getChildCount() - 1; i >= 0 && count < 10; i--) {
            View view = decor.getChildAt(i);
            if (view.getClass().getName().startsWith("uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt")) {
                view.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                count++;
                // After a dismissal the next step's prompt may be added, so the scan restarts from
                // the last child (the loop's i-- brings i back to getChildCount() - 1).
                i = decor.getChildCount();
            }
        }
        return count;
    }

    static List<String> usernames(Activity direct) {
        List<String> names = new ArrayList<>();
        // Starts at index 1 to skip the non-profile row at the head of the list.
        for (int i = 1; i < rows(direct).getChildCount(); i++) names.add(text(rows(direct).getChildAt(i), R.id.username));
        return names;
    }

    /**
     * Long-presses a row and picks an option in its dialog: as
     * longPressEditsInsertsAndDeletesProfiles shows, 0 edits the row, 1 adds a profile above it, 2
     * adds one below it, and 3 deletes it without opening a screen, hence the null.
     */
    static AddProfileActivity longPress(ProfileActivity direct, int row, int option) throws Exception {
        rows(direct).getChildAt(row).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        return option == 3 ? null : AppStart.next(direct);
    }

    /**
     * The edit form saves with R.id.act_save and the new-profile form with R.id.save; a finishing
     * activity means the save was accepted, since an empty username keeps the form open.
     */
    static void save(AddProfileActivity add, String username, int saveId) {
        add.usernameInput.setText(username);
        add.findViewById(saveId).performClick();
        assertTrue(add.isFinishing());
    }

    static boolean secure(Activity activity) {
        // Nonzero only when FLAG_SECURE is set on the window, which blocks screenshots of it.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    static boolean shows(Activity activity, String text) {
        return !findText(activity.getWindow().getDecorView(), text).isEmpty();
    }

    static List<View> findText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the query, ignoring case, so a
        // longer message also counts.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    @Test
    public void directScreenShowsTitleAndProfileRows() throws Exception {
        Message unread = new Message();
        unread.messageType = 2;
        unread.messageTime = "2020/01/10 - 09:55 AM";
        Message read = new Message();
        read.messageType = 1;
        read.messageText = "see you";
        read.messageTime = "2020/01/10 - 10:00 AM";
        // alice: storyState 1, verified, muted, the unread message twice; bob: storyState 2 and
        // one read message; carol: storyState 0, muted, no messages.
        ProfileActivity direct = openDirect(composer("Friends",
                profile("alice", 1, true, true, unread, unread),
                profile("bob", 2, false, false, read),
                profile("carol", 0, false, true)));

        assertEquals("Friends", direct.titleView.getText().toString());
        assertEquals(View.VISIBLE, direct.titleExtraImage.getVisibility());
        assertEquals(Arrays.asList("alice", "bob", "carol"), usernames(direct));
        View alice = rows(direct).getChildAt(1), bob = rows(direct).getChildAt(2), carol = rows(direct).getChildAt(3);
        // storyState 1, 2 and 0 are expected to give the unseen ring, the seen ring and no ring
        // background.
        assertEquals(R.drawable.ring_unseen, shadowOf(alice.findViewById(R.id.avatar_border).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ring_seen, shadowOf(bob.findViewById(R.id.avatar_border).getBackground()).getCreatedFromResId());
        assertNull(carol.findViewById(R.id.avatar_border).getBackground());
        assertEquals(View.VISIBLE, alice.findViewById(R.id.verified).getVisibility());
        assertEquals(View.INVISIBLE, bob.findViewById(R.id.verified).getVisibility());
        assertEquals(View.VISIBLE, alice.findViewById(R.id.muted).getVisibility());
        assertEquals(View.INVISIBLE, bob.findViewById(R.id.muted).getVisibility());
        // The same unread message was added twice, so the digest counts two.
        assertEquals("2 new messages \u00b7", text(alice, R.id.digest));
        assertEquals("5m", text(alice, R.id.time));
        assertEquals(View.VISIBLE, alice.findViewById(R.id.new_message_dot).getVisibility());
        assertEquals(View.INVISIBLE, bob.findViewById(R.id.new_message_dot).getVisibility());
        // The third row lies within the visible screen rather than pushed off by the rows above
        // it.
        assertTrue(carol.getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void placeholderRowAddsProfile() throws Exception {
        ProfileActivity direct = openDirect(composer("Direct"));
        assertEquals(View.INVISIBLE, direct.titleExtraImage.getVisibility());
        // With no profiles the list holds the head row and one placeholder row, whose tap opens
        // the add form.
        assertEquals(2, rows(direct).getChildCount());
        rows(direct).getChildAt(1).performClick();
        AddProfileActivity add = AppStart.next(direct);

        // Saving with no username shows an error dialog and leaves the form open.
        add.saveButton.performClick();
        assertEquals("Username required!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(add.isFinishing());

        // A real 8x8 PNG so the picked Uri can be decoded into the avatar.
        File image = new File(add.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Granted up front so the icon tap goes straight to the picker intent read on the next
        // line.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.selectImageIcon.performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        // Hands the file Uri back as the picker's result, as a gallery app would.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        add.verifiedSwitch.setChecked(true);
        add.mutedSwitch.setChecked(true);
        add.followersInput.setText("12");
        // Spinner index 2 is expected to be saved as storyState 2, checked below.
        add.storyStateSpinner.setSelection(2);
        save(add, "alice", R.id.save);

        assertEquals(Arrays.asList("alice"), usernames(direct));
        assertNotNull(((ImageView) rows(direct).getChildAt(1).findViewById(R.id.avatar)).getDrawable());
        Profile p = AppStart.saved().get(0).profiles.get(0);
        assertEquals("alice", p.username);
        assertTrue(p.verified && p.muted);
        assertEquals(2, p.storyState);
        // The posts field was left empty and is saved as 0.
        assertEquals(0, p.posts);
        assertEquals(12, p.followers);
        // The picked image, at the 104dp the picker's result is loaded at, is what was saved.
        assertEquals(SdkUtils.dpToPx(direct, 104f), p.avatar.width);
        // The bitmap itself is written to the cache file named by the avatar's uuid.
        assertTrue(SdkUtils.getCacheFile(direct, "img", p.avatar.uuid).length() > 0);
    }

    @Test
    public void longPressEditsInsertsAndDeletesProfiles() throws Exception {
        Profile a = profile("a", 0, false, false);
        a.posts = 3;
        ProfileActivity direct = openDirect(composer("Friends", a, profile("b", 0, false, false)));
        // Option 0 on row 1 opens the form filled with profile a's values.
        AddProfileActivity add = longPress(direct, 1, 0);
        assertEquals("a", add.usernameInput.getText().toString());
        assertEquals("3", add.postsInput.getText().toString());
        add.followersInput.setText("99999999999"); // past the int range: kept as the largest int
        // Only the username and followers change, so posts stays 3 in the saved profile below.
        save(add, "a2", R.id.act_save);
        assertEquals(Arrays.asList("a2", "b"), usernames(direct));
        // Row 2 is b; option 1 puts c above it, giving a2, c, b.
        save(longPress(direct, 2, 1), "c", R.id.save);
        assertEquals(Arrays.asList("a2", "c", "b"), usernames(direct));
        // Row 3 is now b; option 2 puts d below it.
        save(longPress(direct, 3, 2), "d", R.id.save);
        assertEquals(Arrays.asList("a2", "c", "b", "d"), usernames(direct));
        // Row 2 is c; option 3 deletes it and opens nothing.
        longPress(direct, 2, 3);
        assertEquals(Arrays.asList("a2", "b", "d"), usernames(direct));
        // The saved composer reflects every change, in list order.
        List<Profile> saved = AppStart.saved().get(0).profiles;
        assertEquals(3, saved.size());
        assertEquals("a2", saved.get(0).username);
        assertEquals(3, saved.get(0).posts);
        assertEquals(Integer.MAX_VALUE, saved.get(0).followers);
    }

    @Test
    public void titleTapResetsOrRenamesTitle() throws Exception {
        ProfileActivity direct = openDirect(composer("Friends"));
        direct.titleContainer.performClick();
        // Option 0 resets the title to the default "Direct", which hides the extra image.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Direct", direct.titleView.getText().toString());
        assertEquals(View.INVISIBLE, direct.titleExtraImage.getVisibility());

        direct.titleContainer.performClick();
        // Option 1 opens a second dialog whose content view holds the EditText as its first child.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText("Work");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets pending UI work finish before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Work", direct.titleView.getText().toString());
        assertEquals(View.VISIBLE, direct.titleExtraImage.getVisibility());
    }

    @Test
    public void screenshotModeShowsAdThenReopensWithoutSecureFlag() throws Exception {
        ProfileActivity direct = openDirect(composer("Friends", profile("alice", 0, false, false)));
        // The normal screen blocks screenshots, and the app's interstitial ad is already loaded
        // when it opens.
        assertTrue(secure(direct));
        assertTrue(App.instance.getInterstitialAd().isLoaded());
        // With a loaded ad, the video button leads to a copy of the screen without the secure
        // flag, showing a screenshot hint and no tour prompts.
        direct.videoButton.performClick();
        ProfileActivity copy = AppStart.next(direct);
        assertFalse(secure(copy));
        assertTrue(shows(copy, "Now you can take screenshots."));
        assertEquals(Arrays.asList("alice"), usernames(copy));
        assertEquals(0, dismissPrompts(copy));
        // Pausing the copy finishes it, so it lasts only while in front.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(copy);
        assertTrue(copy.isFinishing());
    }

    @Test
    public void screenshotModeWithoutLoadedAdOrWithAdsOff() throws Exception {
        ProfileActivity direct = openDirect(composer("Friends"));
        // With the listener removed, showing the ad here uses it up without starting anything, so
        // the next tap finds no loaded ad.
        App.instance.getInterstitialAd().setAdListener(null);
        App.instance.getInterstitialAd().show();
        direct.videoButton.performClick();
        // Instead of the copy an error dialog appears; its Ok button opens the copy anyway.
        assertNull(shadowOf(direct).getNextStartedActivity());
        View ok = findText(direct.getWindow().getDecorView(), "Ok").get(0);
        assertTrue(shows(direct, "Error: Cant load Ad. review your network connection!"));
        ok.performClick();
        assertFalse(secure(AppStart.next(direct)));

        // Ads off (the splash's AppData): no banner, and the copy opens at once.
        ValueStore.getInstance().put("com.dalterio.sam.fakedirect.extra.app.data", new AppData(1, "", false, false));
        // Finishing and reopening from the launcher makes a new screen that reads the changed
        // AppData.
        direct.finish();
        direct = reopen();
        // With ads off the banner is not attached to the screen's root layout.
        assertNotSame(direct.rootLayout, App.instance.getAdView().getParent());
        direct.videoButton.performClick();
        assertFalse(secure(AppStart.next(direct)));

        // No app data: ads count as on, and the loaded one shows before the copy.
        direct.appData = null;
        direct.videoButton.performClick();
        assertFalse(secure(AppStart.next(direct)));
    }

    @Test
    public void bannerAndToursShowOnce() throws Exception {
        ProfileActivity direct = openDirect(composer("Direct"));
        // The shared banner view is attached to this screen's root layout.
        assertSame(direct.rootLayout, App.instance.getAdView().getParent());
        // First visit: three tour prompts on the list, then five on the add form.
        assertEquals(3, dismissPrompts(direct));
        direct.editImage.performClick();
        AddProfileActivity add = AppStart.next(direct);
        assertEquals(5, dismissPrompts(add));
        save(add, "alice", R.id.save);
        // Robolectric does not route the form's result back by itself, so it is delivered to the
        // list by hand; idling then runs the layout pass that shows the next tour step.
        shadowOf(direct).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The step shown from the list's layout pass: laid out over the screen, with row 1 as its target.
        ViewGroup decor = (ViewGroup) direct.getWindow().getDecorView();
        View prompt = decor.getChildAt(decor.getChildCount() - 1), row = rows(direct).getChildAt(1);
        // The prompt view is an inner-class instance; its synthetic this$0 field reaches the
        // MaterialTapTargetPrompt that owns it and, through its options, the target view.
        Field owner = prompt.getClass().getDeclaredField("this$0");
        owner.setAccessible(true);
        assertSame(row, ((MaterialTapTargetPrompt) owner.get(prompt)).options.target);
        assertEquals(decor.getWidth(), prompt.getWidth());
        assertEquals(decor.getHeight(), prompt.getHeight());
        // A tap on the row ends the step and stays with the prompt: the chat does not open.
        int[] at = new int[2];
        row.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));
        // The prompt has been removed, and no chat screen was started.
        assertNull(prompt.getParent());
        assertNull(shadowOf(direct).getNextStartedActivity());

        direct.finish();
        // Tours are stored as seen, so a new list screen and a new form show none.
        direct = reopen();
        assertEquals(0, dismissPrompts(direct));
        direct.editImage.performClick();
        assertEquals(0, dismissPrompts(AppStart.next(direct)));
    }
}
