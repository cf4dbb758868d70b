package com.dalterio.sam.fakedirect.ui;

import a.b.k.h;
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

import app.chat.adapter.ComposerAdapter;
import app.store.ValueStore;

import app.util.DateTextFormatter;
import b.c.a.j;
import b.c.a.n.n.k;
import sdk.util.SdkUtils;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.dalterio.sam.fakedirect.R;
import com.dalterio.sam.fakedirect.model.Composer;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import f.a.a.a.i.e_2;
import f.a.a.a.l;
import f.a.a.a.q.c_2;
import f.a.a.a.q.g.b_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Screen that adds a new Composer or edits the one left in ValueStore under the composer key. The
 * mode depends only on whether that key held a composer.
 */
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
     * Every tour step gets a fresh builder. The accent colour keeps its RGB but its alpha is
     * forced to 224 of 255, so the overlay is about 88% opaque.
     */
    public final e_2 createTourBuilder() {
        int colorAccent = a.i.f.a_2.a(activity, R.color.md_deep_purple_300);
        colorAccent = Color.argb(224, Color.red(colorAccent), Color.green(colorAccent), Color.blue(colorAccent));
        e_2 builder = new e_2(activity);
        builder.i = colorAccent;
        builder.u = true;
        builder.y = true;
        return builder;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code, and cancelled crops, leave the current avatar
        // unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                CropImageView.CropResult result = CropImage.a(data);
                // The same pixel size is used for width and height, which keeps the oval crop
                // square.
                int size = SdkUtils.dpToPx(activity, 38f);
                b.c.a.b_2.a(activity)
                        .a(result.e)
                        .a(k.a)
                        .a(true)
                        .a(size, size).b()
                        .a(avatarView);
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

        activity = this;

        store = ValueStore.getInstance();
        // The tour is shown only when the stored setting is exactly "true". A missing setting
        // defaults to "true", so a first visit shows it.
        showTour = SdkUtils.getSetting(activity, "com.dalterio.sam.fakedirect.setting.tour.aca", "true").equals("true");
        // The list is read with get, but adapter and composer are taken with remove. A stored
        // composer therefore applies to this launch only.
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

        // A missing composer means add mode. A new Composer is created below.
        editing = composer != null;
        if (editing) {
            j requestManager = b.c.a.b_2.a(activity);
            // The avatar of an existing composer is read from the cache file named by its avatar
            // uuid.
            File avatarFile = SdkUtils.getCacheFile(activity, "img", composer.avatar.uuid);
            b.c.a.i<?> request = requestManager.b();
            request.G = avatarFile;
            request.J = true;
            request.a(k.a)
                    .a(true)
                    .a(avatarView);
            nameInput.setText(composer.name);
            titleInput.setText(composer.title);
            timeInput.setText(composer.time);
        } // We have an editing composer
        else composer = new Composer(); // A new composer

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back writes nothing. The caller sees a cancel.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        saveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon disables itself and delegates to the save button, which also disables
                // itself. Repeated taps cannot add the same composer twice.
                v.setClickable(false);
                if (saveButton.isClickable()) saveButton.performClick();
            }
        });
        selectImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both storage permissions must be granted before the cropper opens. Otherwise the
                // denial dialog appears.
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
                                            com.theartofdev.edmodo.cropper.CropImage.a();
                                    builder.b.e = CropImageView.Guidelines.ON;
                                    builder.b.b = CropImageView.CropShape.OVAL;
                                    // A 1:1 ratio matches the oval shape and the square avatar
                                    // size.
                                    builder.a(1, 1);
                                    builder.b.m = true;
                                    int color = a.i.f.a_2.a(activity, R.color.blue_400);
                                    builder.b.u = color;
                                    builder.a(activity);
                                } // If we have permissions
                                else {
                                    h.a_2 dialog = new h.a_2(activity);
                                    dialog.a_4.f = "Permission Denied!";
                                    dialog.a_4.h = "To choose an image you need to provide storage permission.";
                                    dialog.a_4.m = true;
                                    dialog.a_4.i = "Try again";
                                    dialog.a_4.j = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Try again repeats the whole permission check by
                                            // clicking the camera view again.
                                            selectImageView.performClick();
                                        }
                                    };
                                    dialog.a_4.k = "Cancel";
                                    dialog.a_4.l = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    };
                                    dialog.b();
                                } // Ask for permissions
                            }
                        })
                        .check();
            }
        });

        // This pattern is shared with the picker, which parses the field back with it. Changing it
        // makes stored time strings fail to parse. "hh" with "a" is 12-hour, so hour 14 shows as
        // "02" and "PM".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd - hh:mm a", Locale.getDefault());

        // Only a new composer gets the current time. An edited one keeps its stored text.
        if (!editing) {
            Calendar calendar = Calendar.getInstance();
            DateTextFormatter.setFormattedText(calendar, sdf, timeInput);
        }

        timeInput.setOnClickListener(new DateTimePickerListener(this, sdf));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setClickable(false);

                // The drawable currently in the avatar view is saved even if no new image was
                // picked.
                composer.avatar.saveDrawable(activity, avatarView.getDrawable());
                composer.name = nameInput.getText().toString();
                // An empty title falls back to "Direct".
                composer.title = (titleInput.getText().length() > 0) ?
                        titleInput.getText().toString() :
                        "Direct";
                composer.time = timeInput.getText().toString();

                if (editing) {
                    // The row to refresh is found with indexOf, which relies on Composer equality.
                    if (adapter != null) adapter.c(composers.indexOf(composer));
                } // If we want to edit an existing composer
                else {
                    composers.add(composer);
                    // This runs after add, so size - 1 is the new row. For example, 3 items become
                    // 4 and the insert is at index 3.
                    if (adapter != null) adapter.a_4.a(composers.size() - 1, 1);
                } // If we want to add new composer

                // Save composers
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The list is read from the store again rather than taken from composers.
                        // The write runs off the main thread, and the activity finishes without
                        // waiting for it.
                        SdkUtils.writeObjectToFile(activity, "composers.obj", store.get("com.dalterio.sam.fakedirect.extra.composers", null));
                    }
                });

                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // Tour
        if (showTour) {
            // Steps run in the order they are added.
            l tour = new l();
            c_2 builder;

            builder = createTourBuilder();
            builder.a(selectImageView);
            builder.e = "Composer avatar!";
            builder.f_3 = "Tap camera to select avatar, this required to like a message.\n\nThere you can choose an image and crop it.";
            tour.a(builder.a());

            builder = createTourBuilder();
            builder.a(nameInput);
            builder.e = "Composer name!";
            builder.f_3 = "Feel free this just for you to identify the Composer.";
            builder.N = new b_2();
            tour.a(builder.a());

            builder = createTourBuilder();
            builder.a(titleInput);
            builder.e = "Composer title!";
            builder.f_3 = "The title of direct screen, usually you need to leave it as it is.\n\nYou can change it when you want to enable multi-account mode on Direct screen.";
            builder.N = new b_2();
            tour.a(builder.a());

            builder = createTourBuilder();
            builder.a(timeInput);
            builder.e = "Composer date & time!";
            builder.f_3 = "This value will be used to calculate messages date and time.\n\nSome how its the current time for Composer.";
            builder.N = new b_2();
            tour.a(builder.a());

            builder = createTourBuilder();
            builder.a(saveButton);
            builder.e = "Save Composer!";
            builder.f_3 = "Tap this to save your work.";
            builder.N = new b_2();
            tour.a(builder.a());

            builder = createTourBuilder();
            builder.a(saveIcon);
            builder.e = "Save Composer!";
            builder.f_3 = "And this one too!";
            tour.a(builder.a());

            // The tour setting is turned off only in this callback.
            tour.d = new l.b_2() {
                @Override
                public void a() {
                    showTour = false;
                    SdkUtils.saveSetting(activity, "com.dalterio.sam.fakedirect.setting.tour.aca", "false");
                }
            };

            tour.a();
        } // If it's the first time to enter this activity
    }

    @Override
    public void onPause() {
        super.onPause();
        // Zero animations suppress the transition when the screen is left.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
