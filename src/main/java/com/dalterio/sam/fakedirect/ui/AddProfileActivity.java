/*
 * A form screen creates a new profile or edits one handed over through the shared ValueStore, then
 * writes it back into the shared profile list and its adapter. onCreate reads the list, adapter,
 * optional profile and insert position from the store, binds the views, prefills them when editing
 * and wires the listeners. Picking an image goes through a storage permission check and an oval
 * crop, whose result comes back in onActivityResult and is drawn into avatarView; the save handler
 * later takes the avatar from that view's drawable. Saving needs a non-empty username, updates or
 * inserts the profile, writes the composers object in the background and finishes with RESULT_OK.
 */
package com.dalterio.sam.fakedirect.ui;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.core.content.ContextCompat;

import app.chat.adapter.ProfileListAdapter;
import app.store.ValueStore;
import sdk.util.SdkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.dalterio.sam.fakedirect.R;
import com.dalterio.sam.fakedirect.model.Profile;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import java.math.BigInteger;
import java.util.List;

public class AddProfileActivity extends AppCompatActivity {
    public Activity activity;
    public ValueStore store;
    /**
     * True while the stored tour setting is still "true"; it decides whether the tap-target
     * sequence runs at the end of onCreate.
     */
    public boolean tourEnabled;
    /**
     * The profile being edited, or a fresh Profile when none was handed over; the save handler
     * writes every input into this object.
     */
    public Profile profile;
    public List<Profile> profiles;
    public ProfileListAdapter profilesAdapter;
    public ImageView avatarView, selectImageIcon, saveIcon, backIcon;
    public Switch verifiedSwitch, mutedSwitch;
    public EditText usernameInput, postsInput, followersInput;
    public Button saveButton;
    public LinearLayout postsFollowersContainer;
    public Spinner storyStateSpinner;
    public View avatarBorder;
    /**
     * Set once in onCreate from whether a profile was handed over; it picks between updating in
     * place and inserting at position when saving.
     */
    public boolean editing;
    /**
     * List index where a new profile is inserted; editing ignores it and looks the profile up with
     * indexOf instead.
     */
    public int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_profile);

        // Keeps the soft keyboard closed when the screen opens, even though the form has text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity = this;
        store = ValueStore.getInstance();
        // The fallback is "true", so the tour shows until the completion listener stores "false"
        // under the same key.
        tourEnabled = SdkUtils.getSetting(activity,
                "com.dalterio.sam.fakedirect.setting.tour.apa", "true").equals("true");

        profiles = store.get("com.dalterio.sam.fakedirect.extra.profiles", null);
        profilesAdapter = store.get("com.dalterio.sam.fakedirect.extra.adapter", null);
        // Profile and position are taken with remove rather than get, so they are not left in the
        // shared store for the next visit to this screen.
        profile = store.remove("com.dalterio.sam.fakedirect.extra.profile", null);
        // The fallback passed is profiles.size(), the end of the list, so a new profile with no
        // given position is appended; with 3 profiles it lands at index 3.
        position = store.remove("com.dalterio.sam.fakedirect.extra.position", profiles.size());

        saveIcon = findViewById(R.id.act_save);
        backIcon = findViewById(R.id.act_back);
        avatarBorder = findViewById(R.id.avatar_border);
        avatarView = findViewById(R.id.avatar);
        selectImageIcon = findViewById(R.id.select_image);
        verifiedSwitch = findViewById(R.id.verified);
        mutedSwitch = findViewById(R.id.muted);
        usernameInput = findViewById(R.id.username);
        postsFollowersContainer = findViewById(R.id.posts_followers_container);
        postsInput = findViewById(R.id.posts);
        followersInput = findViewById(R.id.followers);
        storyStateSpinner = findViewById(R.id.story_state);
        saveButton = findViewById(R.id.save);

        ArrayAdapter<CharSequence> storyAdap = ArrayAdapter.createFromResource(activity,
                R.array.story_options, R.layout.support_simple_spinner_dropdown_item);
        storyStateSpinner.setAdapter(storyAdap);
        storyStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner indexes match the storyState values: 0 draws no ring, 1 the unseen ring,
                // 2 the seen ring.
                switch (position){
                    case 0:
                        avatarBorder.setBackground(null);
                        break;
                    case 1:
                        avatarBorder.setBackground(ContextCompat.getDrawable(activity, R.drawable.ring_unseen));
                        break;
                    case 2:
                        avatarBorder.setBackground(ContextCompat.getDrawable(activity, R.drawable.ring_seen));
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        editing = profile != null;
        if(editing){
            profile.avatar.loadIntoView(activity, avatarView);
            // storyState is the spinner index saved earlier, so restoring it lets the listener
            // above draw the matching ring.
            storyStateSpinner.setSelection(profile.storyState);
            verifiedSwitch.setChecked(profile.verified);
            mutedSwitch.setChecked(profile.muted);
            usernameInput.setText(profile.username);
            postsInput.setText(String.valueOf(profile.posts));
            followersInput.setText(String.valueOf(profile.followers));
        }else {
            profile = new Profile();
        }

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves the shared list and adapter untouched, since only the save
                // handler changes them.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        selectImageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                // Both storage permissions are checked in one request, and the listener acts on
                // the combined report, so one denial is enough to show the dialog.
                Dexter.withActivity(activity)
                        .withPermissions(permissions)
                        .withListener(new BaseMultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                super.onPermissionsChecked(report);
                                if (report.areAllPermissionsGranted()) {
                                    // Square oval crop with guidelines shown
                                    CropImage.ActivityBuilder builder = CropImage.activity();
                                    builder.setGuidelines(CropImageView.Guidelines.ON);
                                    builder.setCropShape(CropImageView.CropShape.OVAL);
                                    builder.setAspectRatio(1, 1);
                                    // Fixing the 1:1 ratio keeps the crop square, so the oval
                                    // shape becomes a circle that fits the round avatar.
                                    builder.setFixAspectRatio(true);
                                    builder.setActivityMenuIconColor(ContextCompat.getColor(activity, R.color.blue_400));
                                    // The crop result returns to onActivityResult under
                                    // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                                    builder.start(activity);
                                } else {
                                    // Dialog text and buttons are set on the builder
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                                    dialogBuilder.setTitle("Permission Denied!");
                                    dialogBuilder.setMessage("To choose an image you need to provide storage permission.");
                                    dialogBuilder.setCancelable(true);
                                    dialogBuilder.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Clicking the icon again repeats the whole permission
                                            // check, so a retry can ask for the permissions again.
                                            selectImageIcon.performClick();
                                        }
                                    });
                                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialogBuilder.show();
                                }
                            }
                        }).check();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeated taps while saving; saveIcon checks this flag before forwarding
                // its own click.
                v.setClickable(false);

                // The avatar is taken from whatever the view shows: the loaded existing avatar, a
                // new crop, or the layout's default image.
                profile.avatar.saveDrawable(activity, avatarView.getDrawable());
                profile.storyState = storyStateSpinner.getSelectedItemPosition();
                profile.verified = verifiedSwitch.isChecked();
                profile.muted = mutedSwitch.isChecked();

                if (usernameInput.getText().length() > 0) {
                    profile.username = usernameInput.getText().toString();
                    // Empty posts or followers fields become 0. The fields take digits only, and a
                    // number past Integer.MAX_VALUE is kept as Integer.MAX_VALUE.
                    profile.posts = postsInput.getText().length() > 0
                            ? new BigInteger(postsInput.getText().toString())
                                    .min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue() : 0;
                    // For example "3000000000" becomes 2147483647 before intValue, which would
                    // otherwise keep only the low 32 bits and give a wrong, negative number.
                    profile.followers = followersInput.getText().length() > 0
                            ? new BigInteger(followersInput.getText().toString())
                                    .min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue() : 0;
                    // The shared list is changed under its own monitor, so other code locking the
                    // same list sees the insert or update as one step.
                    synchronized (profiles) {
                        if (editing) {
                            if (profilesAdapter != null) {
                                // When editing, the fields were set directly on the profile held
                                // in the list, so only a redraw is needed; adapter rows run one
                                // ahead of list indexes, so index 2 refreshes row 3.
                                profilesAdapter.notifyItemChanged(profiles.indexOf(profile) + 1);
                            }
                        } else {
                            // The same one-row offset applies to inserts: position 0 in the list
                            // is announced as adapter row 1.
                            profiles.add(position, profile);
                            if (profilesAdapter != null) {
                                // Notify the insertion
                                profilesAdapter.notifyItemRangeInserted(position + 1, 1);
                            }
                        }
                    }

                    // The file write runs off the main thread so finishing is not held up by disk
                    // I/O; it stores whatever object the store holds under the composers key.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            SdkUtils.writeObjectToFile(activity, "composers.obj",
                                    store.get("com.dalterio.sam.fakedirect.extra.composers", null));
                        }
                    });

                    // RESULT_OK tells the caller a profile was saved; the back icon reports
                    // RESULT_CANCELED instead.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Both save controls are enabled again, since saveIcon disabled itself before
                    // forwarding the click and the user must be able to retry.
                    v.setClickable(true);
                    saveIcon.setClickable(true);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setTitle("Username required!");
                    dialogBuilder.setMessage("To save result you need at least a valid username.");
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.show();
                }
            }
        });

        saveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setClickable(false);
                // performClick calls the listener even on a view that is not clickable, so this
                // check is what stops a second save while one is running.
                if (saveButton.isClickable()) saveButton.performClick();
            }
        });

        if(tourEnabled){
            // Prompts are shown one after another in the order they are added below.
            MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();

            MaterialTapTargetPrompt.Builder profileVerifiedTarget = createTourBuilder();
            profileVerifiedTarget.setTarget(verifiedSwitch);
            profileVerifiedTarget.setPrimaryText("Set Profile verification!");
            profileVerifiedTarget.setSecondaryText("It's the blue tick near the business accounts, like Trump account.");
            profileVerifiedTarget.setPromptFocal(new RectanglePromptFocal());
            sequence.addPrompt(profileVerifiedTarget.create());

            MaterialTapTargetPrompt.Builder profileMutedTarget = createTourBuilder();
            profileMutedTarget.setTarget(mutedSwitch);
            profileMutedTarget.setPrimaryText("Set posts mute!");
            profileMutedTarget.setSecondaryText("When you mutes someone posts, a mute icon will be shown near to last message summary.");
            profileMutedTarget.setPromptFocal(new RectanglePromptFocal());
            sequence.addPrompt(profileMutedTarget.create());

            MaterialTapTargetPrompt.Builder usernameTarget = createTourBuilder();
            usernameTarget.setTarget(usernameInput);
            usernameTarget.setPrimaryText("Profile Username!");
            usernameTarget.setSecondaryText("This is a required field that will be used on Direct and Message screen.");
            usernameTarget.setPromptFocal(new RectanglePromptFocal());
            sequence.addPrompt(usernameTarget.create());

            MaterialTapTargetPrompt.Builder postFollowersTarget = createTourBuilder();
            postFollowersTarget.setTarget(postsFollowersContainer);
            postFollowersTarget.setPrimaryText("Coming soon!");
            postFollowersTarget.setSecondaryText("These are for next update, there you can fake messages from not accepted accounts.\n\nYou can leave them empty, it doesn't matter!");
            postFollowersTarget.setPromptFocal(new RectanglePromptFocal());
            sequence.addPrompt(postFollowersTarget.create());

            MaterialTapTargetPrompt.Builder storyStateTarget = createTourBuilder();
            storyStateTarget.setTarget(storyStateSpinner);
            storyStateTarget.setPrimaryText("Profile Story state!");
            storyStateTarget.setSecondaryText("The little colorful circle around peoples Profile when they have a story.\n\nYeh you can change this too!");
            storyStateTarget.setPromptFocal(new RectanglePromptFocal());
            sequence.addPrompt(storyStateTarget.create());

            sequence.setSequenceCompleteListener(new MaterialTapTargetSequence.SequenceCompleteListener() {
                @Override
                public void onSequenceComplete() {
                    // Storing "false" here keeps the tour from showing on later visits, but only
                    // after the whole sequence finishes.
                    SdkUtils.saveSetting(activity,
                            "com.dalterio.sam.fakedirect.setting.tour.apa", "false");
                }
            });
            sequence.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the crop request is handled; other request codes go only to the superclass.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            // When cropping is cancelled or fails, the view keeps its current image, so saving
            // stores the previous avatar.
            if (resultCode == RESULT_OK) {
                // 104 dp is converted to pixels for the screen density, so the decoded bitmap
                // matches the avatar size instead of the full crop.
                int pixels = SdkUtils.dpToPx(activity, 104.0F);
                // The bitmap is circle-cropped into avatarView, where the save handler later reads
                // it back as a drawable; memory caching is skipped, so a new crop of the same URI
                // is not replaced by an older cached image.
                Glide.with(activity)
                        .load(result.getUri())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .override(pixels, pixels)
                        .circleCrop()
                        .into(avatarView);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A (0, 0) transition turns off the enter and exit animation when the screen is left.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    public final MaterialTapTargetPrompt.Builder createTourBuilder(){
        int col = ContextCompat.getColor(activity, R.color.md_deep_purple_300);
        // Alpha 224 of 255, about 88 percent opaque, lets the screen show faintly through the
        // prompt background while keeping the colour's red, green and blue.
        int color = Color.argb(224, Color.red(col), Color.green(col), Color.blue(col));
        MaterialTapTargetPrompt.Builder tapOpt = new MaterialTapTargetPrompt.Builder(activity);
        tapOpt.setBackgroundColour(color);
        // Touches on the highlighted view are captured, so tapping the focal area moves the
        // sequence on instead of using the control underneath.
        tapOpt.setCaptureTouchEventOnFocal(true);
        // The back button dismisses the prompt.
        tapOpt.setBackButtonDismissEnabled(true);
        return tapOpt;
    }
}
