/*
 * Creates or edits one image message (type 12) with a composer username, a time, like flags and a
 * seen flag, inside a list of messages handed over through ValueStore. onCreate takes the list,
 * the message being edited and the insert position out of the store, fills the form, and wires the
 * listeners. The time field opens a time dialog and then a date dialog, and the date listener
 * warns when the chosen time comes before the previous message. Saving copies the form into the
 * message, inserts it only when it is new, writes the stored composers object to a file in the
 * background and returns RESULT_OK.
 */
package com.dalterio.sam.fakedirect.ui;

import androidx.appcompat.app.AppCompatActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import androidx.core.content.ContextCompat;

import app.store.ValueStore;
import sdk.util.SdkUtils;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.dalterio.sam.fakedirect.R;
import com.dalterio.sam.fakedirect.model.Message;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class AddMTPT6Activity extends AppCompatActivity {
    public Activity activity;
    public ValueStore storage;

    public Button saveButton;
    public EditText usernameField, timeField;
    public ImageView backButton, saveAction;
    public ImageView imageView, selectImageView;
    public Switch likableSwitch, tpLikeSwitch;
    public Switch fpLikeSwitch, seenSwitch;
    public LinearLayout likeContainer;
    public TextView resetTimeView;

    /**
     * Set in onCreate: either the handed-over message, whose fields save overwrites directly, or a
     * new Message.
     */
    public Message message;
    /**
     * True when a message was handed over; it decides between filling the form and inserting a new
     * message.
     */
    public boolean editing;
    public List<Message> messages;
    /**
     * Insert index for a new message; with no stored position it is messages.size(), so a list of
     * 3 gives 3 and the message is appended.
     */
    public int position;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);

            Glide.with(activity)
                    .load(result.getUri())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .override(result.getCropRect().width(), result.getCropRect().height())
                    .into(imageView);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mtpt6);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activity = AddMTPT6Activity.this;
        storage = ValueStore.getInstance();

        SdkUtils.getSetting(activity,
                "com.dalterio.sam.fakedirect.setting.tour.apa", "true").equals("true");

        // The list must already be in storage: messages.size() below is the default position.
        messages = storage.remove("com.dalterio.sam.fakedirect.extra.messages", null);
        // Recreated after the hand-over was taken out, the screen closes as the chat does.
        if (messages == null) {
            finish();
            return;
        }
        // Null here means a new message is being created.
        message = storage.remove("com.dalterio.sam.fakedirect.extra.message", null);
        position = storage.remove("com.dalterio.sam.fakedirect.extra.position", messages.size());

        backButton = findViewById(R.id.act_back);
        saveAction = findViewById(R.id.act_save);
        imageView = findViewById(R.id.image);
        selectImageView = findViewById(R.id.select_image);
        timeField = findViewById(R.id.time);
        resetTimeView = findViewById(R.id.reset_time);
        usernameField = findViewById(R.id.username);
        likableSwitch = findViewById(R.id.likable);
        likeContainer = findViewById(R.id.like_container);
        fpLikeSwitch = findViewById(R.id.fp_like);
        tpLikeSwitch = findViewById(R.id.tp_like);
        seenSwitch = findViewById(R.id.seen);
        saveButton = findViewById(R.id.save);

        editing = message != null;

        if (editing) {
            // Editing fills every control from the message, and the like row is shown only for a
            // likable message.
            message.messageImage.loadIntoView(activity, imageView);
            usernameField.setText(message.messageComposerUsername);
            timeField.setText(message.messageTime);
            likableSwitch.setChecked(message.messageLikable);
            likeContainer.setVisibility(message.messageLikable
                    ? View.VISIBLE : View.GONE);
            fpLikeSwitch.setChecked(message.messageFPLiked);
            tpLikeSwitch.setChecked(message.messageTPLiked);
            seenSwitch.setChecked(message.messageSeen);
        } else message = new Message();

        backButton.setOnClickListener(v -> {
            // Cancelling leaves the list untouched, because messages are changed only in the save
            // handler.
            setResult(RESULT_CANCELED);
            finish();
        });

        selectImageView.setOnClickListener(v -> {
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            Dexter.withActivity(activity)
                    .withPermissions(permissions)
                    .withListener(new BaseMultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            super.onPermissionsChecked(report);

                            // When the grant succeeds, the crop screen starts from this activity,
                            // so its result comes back through onActivityResult.
                            if (report.areAllPermissionsGranted()) {
                                CropImage.ActivityBuilder builder = CropImage.activity();
                                builder.setGuidelines(CropImageView.Guidelines.ON);
                                builder.setActivityMenuIconColor(ContextCompat.getColor(activity, R.color.blue_400));
                                builder.start(activity);
                            } else {
                                androidx.appcompat.app.AlertDialog.Builder build =
                                        new androidx.appcompat.app.AlertDialog.Builder(activity);
                                build.setTitle("Permission Denied!");
                                build.setMessage("To choose an image you need to" +
                                        " provide storage permission.");
                                build.setCancelable(true);
                                // Try again clicks the image picker again, which reruns the
                                // permission check.
                                build.setPositiveButton("Try again", (dialog, which) -> {
                                    dialog.dismiss();
                                    selectImageView.performClick();
                                });
                                build.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
                                build.show();
                            }
                        }
                    }).check();
        });

        // Pattern with a 12-hour clock and AM/PM marker. The picker listener parses the field with
        // this same formatter, so the field text must follow this pattern.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd - hh:mm a", Locale.getDefault());

        if (!editing) {
            // A new message defaults to the time of the message now at its insert position, the
            // one it will push down. For example, position 2 in a list of 5 uses messages.get(2),
            // while the default position 5 falls outside the list and uses the current time.
            Calendar calendar = (position > -1 && position < messages.size())
                    ? messages.get(position).toCalendar()
                    : Calendar.getInstance();
            timeField.setText(formatter.format(calendar.getTime()));
        }

        timeField.setOnClickListener(new DateTimePickerClickListener(this, formatter));

        // Clearing the field makes the next picker parse fail, so the dialogs then start from the
        // current time.
        resetTimeView.setOnClickListener(v -> timeField.setText(""));

        // The transition is started only when the container is about to appear. Turning likable
        // off clears both like switches, and turning it on keeps them as they were.
        likableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) TransitionManager.beginDelayedTransition(
                    ((ViewGroup) likableSwitch.getParent()));

            fpLikeSwitch.setChecked(isChecked && fpLikeSwitch.isChecked());
            tpLikeSwitch.setChecked(isChecked && tpLikeSwitch.isChecked());
            likeContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        // The second like switch can be used only while the first is on, and turning the first off
        // also clears the second.
        tpLikeSwitch.setEnabled(fpLikeSwitch.isChecked());
        fpLikeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            tpLikeSwitch.setEnabled(isChecked);
            tpLikeSwitch.setChecked(tpLikeSwitch.isChecked() && isChecked);
        });

        saveButton.setOnClickListener(v -> {
            // Disabling the button first stops a second tap from inserting the same new message
            // twice.
            v.setClickable(false);

            message.messageType = 12;
            message.messageImage.saveDrawable(activity, imageView.getDrawable());

            message.messageComposerUsername = usernameField.getText().toString();
            message.messageTime = timeField.getText().toString();
            message.messageLikable = likableSwitch.isChecked();
            message.messageFPLiked = fpLikeSwitch.isChecked();
            message.messageTPLiked = tpLikeSwitch.isChecked();
            message.messageSent = true;
            message.messageSeen = seenSwitch.isChecked();

            // Edited messages are already in place, so only a new message is inserted at position.
            if (!editing) messages.add(position, message);
            // The write runs off the main thread and stores whatever object is held under the
            // composers key.
            AsyncTask.execute(() -> SdkUtils.writeObjectToFile(activity, "composers.obj",
                    storage.get("com.dalterio.sam.fakedirect.extra.composers", null)));

            setResult(RESULT_OK);
            finish();
        });
        saveAction.setOnClickListener(v -> {
            v.setClickable(false);
            // The toolbar action reuses the button's handler; once the button has been disabled,
            // it does nothing.
            if (saveButton.isClickable()) saveButton.performClick();
        });
    }

    /**
     * Opens a time dialog first and then a date dialog, both seeded from the time field's current
     * text.
     */
    public static class DateTimePickerClickListener implements View.OnClickListener {

        public final SimpleDateFormat format;
        public final AddMTPT6Activity activity;

        public DateTimePickerClickListener(AddMTPT6Activity activity, SimpleDateFormat format) {
            this.activity = activity;
            this.format = format;
        }

        @Override
        public void onClick(View v) {
            final Calendar calendar = Calendar.getInstance();

            try {
                // If the text does not parse, for example when it is empty, the exception is only
                // printed and the calendar keeps the current time.
                calendar.setTime(Objects.requireNonNull(format.parse(activity.timeField.getText().toString())));
            } catch (Exception e) {
                e.printStackTrace();
            }

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // HOUR_OF_DAY gives 0 to 23, while the dialog below shows a 12-hour picker because its
            // last flag is false.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            final DatePickerDialog dateDialog = new DatePickerDialog(activity.activity,
                    new DateSetListener(this, calendar), year, month, day);

            // The chosen time travels to the date dialog through the date picker's tag
            new TimePickerDialog(activity.activity, (view, hourOfDay, minuteOfHour) -> {
                // The tag is set before the date dialog is shown, so onDateSet can always read it.
                dateDialog.getDatePicker().setTag(new int[]{hourOfDay, minuteOfHour});
                dateDialog.show();
            }, hour, minute, false).show();
        }

    }

    /**
     * Merges the chosen date with the time carried on the picker's tag, checks the result against
     * the previous message, and writes it to the field.
     */
    public static class DateSetListener implements DatePickerDialog.OnDateSetListener {
        public final DateTimePickerClickListener clickListener;
        public final Calendar calendar;

        public DateSetListener(DateTimePickerClickListener clickListener, Calendar calendar) {
            this.clickListener = clickListener;
            this.calendar = calendar;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            int hourOfDay = ((int[]) view.getTag())[0], minute = ((int[]) view.getTag())[1];
            // Seconds and milliseconds are not reset: they are zero after a successful parse and
            // come from the current time otherwise.
            calendar.set(year, month, dayOfMonth, hourOfDay, minute);

            if (clickListener.activity.messages.size() > 0) {
                int prevIndex = clickListener.activity.messages.size() - 1;

                // The previous message is the last one by default, the one before position for a
                // new message, or the one before the edited message's index when editing. For
                // example, a new message at position 3 is compared with messages.get(2), and an
                // edited message at index 0 gives -1, so no check is made.
                prevIndex = clickListener.activity.position > -1 ? clickListener.activity.position - 1 : prevIndex;
                prevIndex = clickListener.activity.editing
                        ? clickListener.activity.messages.indexOf(clickListener.activity.message) - 1
                        : prevIndex;

                // A warning appears only when the previous message's time is later than the chosen
                // time.
                if (prevIndex >= 0 && clickListener.activity.messages.get(prevIndex)
                        .toCalendar().after(calendar)) {
                    new AlertDialog.Builder(clickListener.activity.activity)
                            .setMessage("The selected time is before the previous message! " +
                                    "This will cause unpredictable behaviour\n\n" +
                                    "Do you want to reselect the time?")
                            .setPositiveButton("Yes", new RetryClickListener(DateSetListener.this))
                            .setNegativeButton("No", new DismissClickListener(DateSetListener.this))
                            .show();
                }
            }

            // The chosen time is written whatever the dialog answer is, and before the answer is
            // given.
            clickListener.activity.timeField.setText(clickListener.format.format(calendar.getTime()));
        }
    }

    public static class RetryClickListener implements DialogInterface.OnClickListener {
        public final DateSetListener dateSetListener;

        public RetryClickListener(DateSetListener dateSetListener) {
            this.dateSetListener = dateSetListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Clicking the field again restarts the time and date dialogs from the time just
            // written.
            dateSetListener.clickListener.activity.timeField.performClick();
        }
    }

    public static class DismissClickListener implements DialogInterface.OnClickListener {

        public DismissClickListener(DateSetListener dateSetListener) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closing the dialog keeps the chosen time in the field.
            dialog.dismiss();
        }
    }
}
