/*
 * Creates a new composer or edits one handed over through the shared ValueStore, collecting a
 * round cropped avatar, a name, a title and a time, then writes the composer list to a file.
 * onCreate reads the tour setting and the store entries, fills the inputs when a composer was
 * passed in, and wires the listeners. The crop activity's result comes back through
 * onActivityResult and is drawn into avatarView, and the save listener later hands that drawable
 * to the composer's avatar. Saving changes the shared list, notifies the adapter when one was
 * passed in, writes the list in the background and finishes with RESULT_OK. On first use a guided
 * tour points at each input until the whole sequence completes.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.chat.adapter.ComposerAdapter;
import app.store.ValueStore;

import app.util.DateTextFormatter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import sdk.util.SdkUtils;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.dalterio.sam.fakedirect.R;
import com.dalterio.sam.fakedirect.model.Composer;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AddComposerActivity extends AppCompatActivity{
    public Activity activity;
    public ValueStore store;
    public Button saveButton;
    public Composer composer;
    public List<Composer> composers;
    public ComposerAdapter adapter;
    public boolean editing, showTour;
    public ImageView backButton, saveIcon, avatarView, selectImageView;
    public EditText nameInput, titleInput, timeInput;

    /**
     * Builds a fresh prompt builder for each tour step, because every step sets its own target and
     * texts on the builder. The accent colour keeps its RGB but its alpha is replaced with 224 of
     * 255 (about 88% opaque), so the screen shows faintly behind the prompt.
     */
    public final MaterialTapTargetPrompt.Builder createTourBuilder() {
        int colorAccent = ContextCompat.getColor(activity, R.color.md_deep_purple_300);
        colorAccent = Color.argb(224, Color.red(colorAccent), Color.green(colorAccent), Color.blue(colorAccent));
        MaterialTapTargetPrompt.Builder builder = new MaterialTapTargetPrompt.Builder(activity);
        builder.setBackgroundColour(colorAccent);
        builder.setCaptureTouchEventOnFocal(true);
        builder.setBackButtonDismissEnabled(true);
        return builder;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the crop activity started in the image listener are handled, and only
        // when it returns RESULT_OK. A cancelled crop leaves the current avatar as it is.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                // Converts 38dp to pixels so the image is scaled to that square before circleCrop
                // gives it the round shape that the oval crop produced.
                int size = SdkUtils.dpToPx(activity, 38f);
                Glide.with(activity)
                        .load(result.getUri())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .override(size, size).circleCrop()
                        .into(avatarView);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_composer);

        // Close keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Kept as a field so the anonymous listeners and DateTimePickerListener (through
        // activity.activity) have the Activity as their context.
        activity = this;

        store = ValueStore.getInstance();
        // The setting defaults to "true", so the tour shows until onSequenceComplete stores
        // "false". Any stored value other than "true" turns the tour off.
        showTour = SdkUtils.getSetting(activity, "com.dalterio.sam.fakedirect.setting.tour.aca", "true").equals("true");
        // The list is read with get, while the adapter and composer are read with remove. The save
        // listener calls composers.add and composers.indexOf without a null check, so the list
        // must be in the store under this key before the activity starts.
        composers = store.get("com.dalterio.sam.fakedirect.extra.composers", null);
        adapter = store.remove("com.dalterio.sam.fakedirect.extra.adapter", null);
        composer = store.remove("com.dalterio.sam.fakedirect.extra.composer", null);

        backButton = findViewById(R.id.act_back);
        saveIcon = findViewById(R.id.act_save);
        avatarView = findViewById(R.id.avatar);
        selectImageView = findViewById(R.id.select_image);
        nameInput = findViewById(R.id.name);
        titleInput = findViewById(R.id.title);
        timeInput = findViewById(R.id.time);
        saveButton = findViewById(R.id.save);

        // Editing mode depends only on whether a composer was handed over. In that mode the same
        // object is changed in place, so the list still holds it and indexOf can find its position
        // when saving.
        editing = composer != null;
        if (editing) {
            RequestManager requestManager = Glide.with(activity);
            // The existing avatar is loaded from the cache file named by the avatar's uuid in the
            // "img" folder.
            File avatarFile = SdkUtils.getCacheFile(activity, "img", composer.avatar.uuid);
            requestManager.load(avatarFile)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(avatarView);
            nameInput.setText(composer.name);
            titleInput.setText(composer.title);
            timeInput.setText(composer.time);
        } // We have an editing composer
        else composer = new Composer(); // A new composer

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        saveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon disables itself and forwards to the save button only while that button
                // is still clickable. The save button disables itself on its first click, so
                // tapping the icon, the button or both saves once.
                v.setClickable(false);
                if (saveButton.isClickable()) saveButton.performClick();
            }
        });
        selectImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both storage permissions are requested together, and the crop screen opens only
                // when every one of them is granted.
                String[] permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                Dexter.withActivity(activity)
                        .withPermissions(permissions)
                        .withListener(new BaseMultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                super.onPermissionsChecked(report);
                                if (report.areAllPermissionsGranted()) {
                                    com.theartofdev.edmodo.cropper.CropImage.ActivityBuilder builder =
                                            com.theartofdev.edmodo.cropper.CropImage.activity();
                                    // The crop is fixed to a 1:1 oval so it matches the round
                                    // avatar. builder.start(activity) sends the result back to
                                    // onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                                    builder.setGuidelines(CropImageView.Guidelines.ON);
                                    builder.setCropShape(CropImageView.CropShape.OVAL);
                                    builder.setAspectRatio(1, 1);
                                    builder.setFixAspectRatio(true);
                                    int color = ContextCompat.getColor(activity, R.color.blue_400);
                                    builder.setActivityMenuIconColor(color);
                                    builder.start(activity);
                                } // If we have permissions
                                else {
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                                    dialog.setTitle("Permission Denied!");
                                    dialog.setMessage("To choose an image you need to provide storage permission.");
                                    dialog.setCancelable(true);
                                    dialog.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // "Try again" clicks the image view again, which
                                            // repeats the whole permission check.
                                            selectImageView.performClick();
                                        }
                                    });
                                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                } // Ask for permissions
                            }
                        })
                        .check();
            }
        });

        // Uses a 12-hour clock with an AM/PM marker. The same instance is given to
        // DateTimePickerListener, which parses the field's text back with it, so the text written
        // here and the text written by DateSetListener must both follow this pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd - hh:mm a", Locale.getDefault());

        // New composers start at the current time, while edited ones keep the time text already
        // loaded from the composer.
        if (!editing) {
            Calendar calendar = Calendar.getInstance();
            DateTextFormatter.setFormattedText(calendar, sdf, timeInput);
        }

        timeInput.setOnClickListener(new DateTimePickerListener(this, sdf));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setClickable(false);

                // Stores whatever drawable is shown at this moment: the loaded avatar, a new crop,
                // or the layout's own image if none was chosen.
                composer.avatar.saveDrawable(activity, avatarView.getDrawable());
                composer.name = nameInput.getText().toString();
                // An empty title falls back to "Direct".
                composer.title = (titleInput.getText().length() > 0) ?
                        titleInput.getText().toString() :
                        "Direct";
                composer.time = timeInput.getText().toString();

                if (editing) {
                    if (adapter != null) adapter.notifyItemChanged(composers.indexOf(composer));
                } // If we want to edit an existing composer
                else {
                    composers.add(composer);
                    // The new composer was just appended, so the inserted range is the last
                    // position. For example, a list of 2 becomes 3 and position 2 is inserted.
                    if (adapter != null) adapter.notifyItemRangeInserted(composers.size() - 1, 1);
                } // If we want to add new composer

                // Save composers
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        SdkUtils.writeObjectToFile(activity, "composers.obj", store.get("com.dalterio.sam.fakedirect.extra.composers", null));
                    }
                });

                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // Tour
        if (showTour) {
            // Prompts appear in the order they are added: avatar, name, title, time, save button,
            // then save icon. The wide input fields and the save button use a rectangle focal,
            // while the avatar and the icon keep the default focal.
            MaterialTapTargetSequence tour = new MaterialTapTargetSequence();
            MaterialTapTargetPrompt.Builder builder;

            builder = createTourBuilder();
            builder.setTarget(selectImageView);
            builder.setPrimaryText("Composer avatar!");
            builder.setSecondaryText("Tap camera to select avatar, this required to like a message.\n\nThere you can choose an image and crop it.");
            tour.addPrompt(builder.create());

            builder = createTourBuilder();
            builder.setTarget(nameInput);
            builder.setPrimaryText("Composer name!");
            builder.setSecondaryText("Feel free this just for you to identify the Composer.");
            builder.setPromptFocal(new RectanglePromptFocal());
            tour.addPrompt(builder.create());

            builder = createTourBuilder();
            builder.setTarget(titleInput);
            builder.setPrimaryText("Composer title!");
            builder.setSecondaryText("The title of direct screen, usually you need to leave it as it is.\n\nYou can change it when you want to enable multi-account mode on Direct screen.");
            builder.setPromptFocal(new RectanglePromptFocal());
            tour.addPrompt(builder.create());

            builder = createTourBuilder();
            builder.setTarget(timeInput);
            builder.setPrimaryText("Composer date & time!");
            builder.setSecondaryText("This value will be used to calculate messages date and time.\n\nSome how its the current time for Composer.");
            builder.setPromptFocal(new RectanglePromptFocal());
            tour.addPrompt(builder.create());

            builder = createTourBuilder();
            builder.setTarget(saveButton);
            builder.setPrimaryText("Save Composer!");
            builder.setSecondaryText("Tap this to save your work.");
            builder.setPromptFocal(new RectanglePromptFocal());
            tour.addPrompt(builder.create());

            builder = createTourBuilder();
            builder.setTarget(saveIcon);
            builder.setPrimaryText("Save Composer!");
            builder.setSecondaryText("And this one too!");
            tour.addPrompt(builder.create());

            tour.setSequenceCompleteListener(new MaterialTapTargetSequence.SequenceCompleteListener() {
                @Override
                public void onSequenceComplete() {
                    // Storing "false" here is what stops later visits from showing the tour.
                    showTour = false;
                    SdkUtils.saveSetting(activity, "com.dalterio.sam.fakedirect.setting.tour.aca", "false");
                }
            });

            tour.show();
        } // If it's the first time to enter this activity
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing 0 for both animations turns off the transition animation when this screen is
        // left.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
