/*
 * Runs a form screen that builds a new image message or edits an existing one in a message list
 * handed over through ValueStore. onCreate takes the list, an optional message and an insert
 * position out of the store, fills the form in edit mode, and links the switches so that dependent
 * options hide or clear. The image comes from a crop screen once storage permissions are granted,
 * and its result arrives in onActivityResult. The time comes from a time dialog followed by a date
 * dialog, chained through DateTimeClickListener and DateSetListener, which warns when the time
 * falls before the previous message. Saving copies the form into the message, inserts it when new,
 * writes the composers to a file in the background and returns RESULT_OK.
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

import androidx.core.content.ContextCompat;

import app.store.ValueStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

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

import sdk.util.SdkUtils;
import app.util.DateTextFormatter;

public class AddMFPT6Activity extends AppCompatActivity {
    public Activity context;
    public ValueStore valueStore;
    /**
     * Same list object taken from ValueStore, so a new message inserted here is placed into that
     * list.
     */
    public List<Message> messages;
    public Message message;
    /**
     * Index where a new message is inserted; its predecessor is used for the default time and the
     * order check.
     */
    public int position;
    /**
     * True when a message was handed over, so edits change that object in place instead of adding
     * one.
     */
    public boolean isEdit;

    public ImageView backButton, actSaveButton;

    public Button saveButton;
    public ImageView selectImage, image;
    public EditText timeInput;
    public TextView resetTimeView;
    public EditText usernameInput;
    public Switch likableSwitch, fpLikeSwitch, tpLikeSwitch, sentSwitch, seenSwitch;
    public LinearLayout likeContainer;

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mfpt6);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        context = this;
        valueStore = ValueStore.getInstance();

        // The tour setting is read here but its result is not used
        SdkUtils.getSetting(context, "com.dalterio.sam.fakedirect.setting.tour.apa", "true").equals("true");

        // The extras are removed, not read, so a second onCreate (such as after recreation) finds
        // them gone; without messages the screen closes, as the size call below needs them.
        messages = valueStore.remove("com.dalterio.sam.fakedirect.extra.messages", null);
        // Recreated after the hand-over was taken out, the screen closes as the chat does.
        if (messages == null) {
            finish();
            return;
        }
        message = valueStore.remove("com.dalterio.sam.fakedirect.extra.message", null);
        // Defaults to the list size, so with no position extra a new message is appended at the
        // end.
        position = valueStore.remove("com.dalterio.sam.fakedirect.extra.position", messages.size());

        backButton = findViewById(R.id.act_back);
        actSaveButton = findViewById(R.id.act_save);
        image = findViewById(R.id.image);
        selectImage = findViewById(R.id.select_image);
        timeInput = findViewById(R.id.time);
        resetTimeView = findViewById(R.id.reset_time);
        usernameInput = findViewById(R.id.username);
        likableSwitch = findViewById(R.id.likable);
        likeContainer = findViewById(R.id.like_container);
        fpLikeSwitch = findViewById(R.id.fp_like);
        tpLikeSwitch = findViewById(R.id.tp_like);
        sentSwitch = findViewById(R.id.sent);
        seenSwitch = findViewById(R.id.seen);
        saveButton = findViewById(R.id.save);

        isEdit = message != null;

        // The like container and the seen switch are shown only when their parent flags were set
        // on the message.
        if (isEdit) {
            message.messageImage.loadIntoView(context, image);
            usernameInput.setText(message.messageComposerUsername);
            timeInput.setText(message.messageTime);
            likableSwitch.setChecked(message.messageLikable);
            likeContainer.setVisibility(message.messageLikable ? View.VISIBLE : View.GONE);
            fpLikeSwitch.setChecked(message.messageFPLiked);
            tpLikeSwitch.setChecked(message.messageTPLiked);
            sentSwitch.setChecked(message.messageSent);
            seenSwitch.setChecked(message.messageSeen);
            seenSwitch.setVisibility(message.messageSent ? View.VISIBLE : View.GONE);
        } else
            message = new Message();

        // Leaves without touching the message or the list.
        backButton.setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        selectImage.setOnClickListener(view -> {
            final String[] permissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            // Both storage permissions must be granted before the cropper opens; any denial shows
            // the dialog instead.
            Dexter.withActivity(context)
                    .withPermissions(permissions)
                    .withListener(new BaseMultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            super.onPermissionsChecked(report);

                            if (report.areAllPermissionsGranted()) {
                                CropImage.ActivityBuilder builder = CropImage.activity();
                                builder.setGuidelines(CropImageView.Guidelines.ON);
                                builder.setActivityMenuIconColor(ContextCompat.getColor(context, R.color.blue_400));
                                // The cropped image comes back through onActivityResult, not
                                // through this listener.
                                builder.start(context);
                            } else {
                                androidx.appcompat.app.AlertDialog.Builder permissionAlertBuilder =
                                        new androidx.appcompat.app.AlertDialog.Builder(context);

                                permissionAlertBuilder.setTitle("Permission Denied!");
                                permissionAlertBuilder.setMessage("To choose an image you need to provide storage permission.");
                                permissionAlertBuilder.setCancelable(true);

                                DialogInterface.OnClickListener tryAgainListener = (dialog, which) -> {
                                    dialog.dismiss();
                                    // Clicking the image button again runs the whole permission
                                    // check once more.
                                    selectImage.performClick();
                                };

                                permissionAlertBuilder.setPositiveButton("Try again", tryAgainListener);

                                DialogInterface.OnClickListener cancelListener = (dialog, which) -> dialog.dismiss();

                                permissionAlertBuilder.setNegativeButton("Cancel", cancelListener);

                                permissionAlertBuilder.show();
                            }
                        }
                    }).check();
        });

        // Date TextFormater
        final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd - hh:mm a", Locale.getDefault());

        // A new message gets a default time: that of the message at position if it is in range,
        // else now. With three messages and no position extra, position is 3, which is not below
        // 3, so the current time is used.
        if (!isEdit) {
            Calendar calendar = Calendar.getInstance();
            DateTextFormatter.setFormattedText(position > -1 && position < messages.size() ? messages.get(position).toCalendar() : calendar, format, timeInput);
        }

        timeInput.setOnClickListener(new DateTimeClickListener(this, format));

        resetTimeView.setOnClickListener(view -> timeInput.setText(""));

        likableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                TransitionManager.beginDelayedTransition((ViewGroup) likableSwitch.getParent());

            // Turning likable off clears both like switches; turning it on keeps their states.
            fpLikeSwitch.setChecked(isChecked && fpLikeSwitch.isChecked());
            tpLikeSwitch.setChecked(isChecked && tpLikeSwitch.isChecked());
            likeContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        // Sets the initial state to match the rule kept below: the first like switch is usable
        // only while the second is on.
        fpLikeSwitch.setEnabled(tpLikeSwitch.isChecked());

        tpLikeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            fpLikeSwitch.setEnabled(isChecked);
            // Turning the second like off also clears the first one.
            fpLikeSwitch.setChecked(isChecked && fpLikeSwitch.isChecked());
        });

        sentSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                TransitionManager.beginDelayedTransition((ViewGroup) sentSwitch.getParent());

            // Unsending clears seen, since seen is shown only for sent messages.
            seenSwitch.setChecked(isChecked && seenSwitch.isChecked());
            seenSwitch.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        saveButton.setOnClickListener(view -> {
            // Blocks a second save; the toolbar button checks this flag, because performClick
            // would still run the listener.
            view.setClickable(false);
            // The type code is fixed for every message this screen saves.
            message.messageType = 11;
            // Saves whatever the image view holds, either the edited message's old image or the
            // newly cropped one.
            message.messageImage.saveDrawable(context, image.getDrawable());
            message.messageComposerUsername = usernameInput.getText().toString();
            message.messageTime = timeInput.getText().toString();
            message.messageLikable = likableSwitch.isChecked();
            message.messageFPLiked = fpLikeSwitch.isChecked();
            message.messageTPLiked = tpLikeSwitch.isChecked();
            message.messageSent = sentSwitch.isChecked();
            message.messageSeen = seenSwitch.isChecked();

            // Only new messages are inserted; an edited one is already in the list.
            if (!isEdit)
                messages.add(position, message);

            // Runs on a background thread, so finish below does not wait for the write.
            AsyncTask.execute(() -> SdkUtils.writeObjectToFile(context, "composers.obj", valueStore.get("com.dalterio.sam.fakedirect.extra.composers", null)));

            setResult(RESULT_OK);
            finish();
        });

        actSaveButton.setOnClickListener(view -> {
            view.setClickable(false);
            if (saveButton.isClickable()) saveButton.performClick();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores other request codes and cancelled crops, leaving the current image.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);

            // Loads the cropped file sized to the crop rectangle and skips the memory cache.
            Glide.with(context)
                    .load(result.getUri())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .override(result.getCropRect().width(), result.getCropRect().height())
                    .into(image);
        }
    }

    /**
     * Opens a time dialog, then a date dialog, starting from the time already in the field.
     */
    public static class DateTimeClickListener implements View.OnClickListener {
        public final AddMFPT6Activity activity;
        public final SimpleDateFormat format;

        public DateTimeClickListener(AddMFPT6Activity activity, SimpleDateFormat format) {
            this.activity = activity;
            this.format = format;
        }

        @Override
        public void onClick(View view) {
            Calendar calendar = Calendar.getInstance();

            try {
                // An empty or unparsable field throws here; the error is caught and the calendar
                // keeps the current time.
                calendar.setTime(Objects.requireNonNull(format.parse(activity.timeInput.getText().toString())));
            } catch (Exception e) {
                e.printStackTrace();
            }

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // The date listener receives this same calendar and fills it in once the date is
            // chosen.
            DatePickerDialog datePickerDialog = new DatePickerDialog(activity.context, new DateSetListener(this, calendar), year, month, dayOfMonth);

            // The chosen time is kept on the date picker until the date is set
            TimePickerDialog timePickerDialog = new TimePickerDialog(activity.context, (timePicker, hourOfDay, minuteOfHour) -> {
                datePickerDialog.getDatePicker().setTag(new int[] {hourOfDay, minuteOfHour});
                datePickerDialog.show();
            }, hour, minute, false);

            // The time dialog comes first; the date dialog is shown only from its callback.
            timePickerDialog.show();
        }
    }

    /**
     * Writes the chosen date and time into the field and warns when it is earlier than the
     * previous message.
     */
    public static class DateSetListener implements DatePickerDialog.OnDateSetListener {
        public final DateTimeClickListener dateTimeClickListener;
        public final Calendar calendar;

        public DateSetListener(DateTimeClickListener dateTimeClickListener, Calendar calendar) {
            this.dateTimeClickListener = dateTimeClickListener;
            this.calendar = calendar;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The tag is always set, because the date dialog is shown only after the time callback
            // stores it.
            int hour = ((int[]) view.getTag())[0];
            int minute = ((int[]) view.getTag())[1];

            calendar.set(year, month, day, hour, minute);

            // By default the previous message is the last one, or -1 for an empty list.
            int previousMessageIndex = dateTimeClickListener.activity.messages.size() > 0 ? dateTimeClickListener.activity.messages.size() - 1 : -1;

            // With a valid position, the message before the insert point is used instead: size 5
            // and position 2 give index 1.
            if (previousMessageIndex > -1 && dateTimeClickListener.activity.position > -1)
                previousMessageIndex = dateTimeClickListener.activity.position - 1;

            // When editing, the message before the edited one is used; if it is not found indexOf
            // gives -1, so the index is -2 and the check is skipped.
            if (dateTimeClickListener.activity.isEdit)
                previousMessageIndex = dateTimeClickListener.activity.messages.indexOf(dateTimeClickListener.activity.message) - 1;

            if (previousMessageIndex >= 0 && dateTimeClickListener.activity.messages.get(previousMessageIndex).toCalendar().after(calendar)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(dateTimeClickListener.activity.context);

                builder.setMessage("The selected time is before the previous message! This will cause unpredictable behaviour\n\nDo you want to reselect the time?")
                        .setPositiveButton("Yes", new ReselectListener(this))
                        .setNegativeButton("No", new DismissListener(this))
                        .show();
            }

            // The field is updated whether or not the warning appears, and before the user answers
            // it.
            DateTextFormatter.setFormattedText(calendar, dateTimeClickListener.format, dateTimeClickListener.activity.timeInput);
        }
    }

    public static class ReselectListener implements DialogInterface.OnClickListener {
        public final DateSetListener dateSetListener;

        public ReselectListener(DateSetListener dateSetListener) {
            this.dateSetListener = dateSetListener;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int option) {
            // Reopens the time and date dialogs, starting from the time just written into the
            // field.
            dateSetListener.dateTimeClickListener.activity.timeInput.performClick();
        }
    }

    public static class DismissListener implements DialogInterface.OnClickListener {
        public DismissListener(DateSetListener dateSetListener) {}

        @Override
        public void onClick(DialogInterface dialogInterface, int option) {
            // Closes the warning and keeps the time already written into the field.
            dialogInterface.dismiss();
        }
    }
}
