/*
 * Lets the user create or edit one image or video message (type 6) of the other person, with a
 * time, a playable flag, a likable flag with two like switches, and a seen flag. onCreate takes
 * the message list, an optional message to edit and an insert position out of ValueStore, and
 * fills the form when editing. Tapping the image control asks for storage permission and opens the
 * cropper; onActivityResult loads the crop into the preview, which save later reads back as the
 * message's image. On save the form is copied into the message, a new message is inserted at the
 * position, and the composers object is written to "composers.obj" in the background. Times are
 * chosen by a time-then-date picker chain that warns when the time comes before the earlier
 * message.
 */
package com.dalterio.sam.fakedirect.ui;

import android.Manifest;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.store.ValueStore;
import app.util.DateTextFormatter;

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

/**
 * Screen for adding or editing an image or video message of the other person (type 6) in the
 * shared message list taken from ValueStore; the message is always saved as sent.
 */
public class AddMTPT3Activity extends AppCompatActivity {

    /**
     * The list is changed in place: a new message is inserted into it, and an edited message is
     * changed where it already sits.
     */
    public List<Message> messages;
    public ValueStore storage;
    public int position;
    public boolean editing;
    public Activity activity;

    public ImageView previewImage;
    public EditText timeInput;
    /**
     * The two like switches depend on the others: both are cleared when likable is turned off, and
     * the second can only be on while the first is on.
     */
    public Switch playableSwitch, likableSwitch, fpLikeSwitch, tpLikeSwitch, seenSwitch;
    public ImageView selectImageView, backButton, saveIcon;
    public Button saveButton;
    /**
     * Holds the two like switches; it is shown only while the likable switch is on.
     */
    public LinearLayout likeContainer;
    public TextView resetTimeView;

    /**
     * The message being edited, or a blank one that only save fills in, so leaving with back adds
     * nothing.
     */
    public Message message;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a finished crop is applied, at the size of the crop rectangle.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            // The memory cache is skipped so a new crop is not replaced by an earlier image cached
            // in memory. The load is sized to the crop rectangle's width and height in pixels.
            Glide.with(activity)
                    .load(result.getUri())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .override(result.getCropRect().width(), result.getCropRect().height())
                    .into(previewImage);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mtpt3);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity = this;

        storage = ValueStore.getInstance();

        // Taken out of the store; the list must be present, its size is the default position.
        messages = storage.remove("com.dalterio.sam.fakedirect.extra.messages", null);
        // Recreated after the hand-over was taken out, the screen closes as the chat does.
        if (messages == null) {
            finish();
            return;
        }
        message = storage.remove("com.dalterio.sam.fakedirect.extra.message", null);
        // When no position is stored, the default is the list size, so a list of 5 messages gets
        // position 5 and the new message is appended.
        position = storage.remove("com.dalterio.sam.fakedirect.extra.position", messages.size());

        backButton = findViewById(R.id.act_back);
        saveIcon = findViewById(R.id.act_save);
        previewImage = findViewById(R.id.image);
        selectImageView = findViewById(R.id.select_image);
        timeInput = findViewById(R.id.time);
        resetTimeView = findViewById(R.id.reset_time);
        playableSwitch = findViewById(R.id.playable);
        likableSwitch = findViewById(R.id.likable);
        likeContainer = findViewById(R.id.like_container);
        fpLikeSwitch = findViewById(R.id.fp_like);
        tpLikeSwitch = findViewById(R.id.tp_like);
        seenSwitch = findViewById(R.id.seen);
        saveButton = findViewById(R.id.save);

        editing = message != null;
        if (editing) {
            // The edited message's stored image goes into the preview, so saving without a new
            // crop stores that same image again.
            message.messageImage.loadIntoView(activity, previewImage);
            timeInput.setText(message.messageTime);
            playableSwitch.setChecked(message.messagePlayable);
            likableSwitch.setChecked(message.messageLikable);
            // The container's visibility is set here directly, because setting the switch before
            // its listener is attached does not run that listener.
            likeContainer.setVisibility(message.messageLikable ? View.VISIBLE : View.GONE);
            fpLikeSwitch.setChecked(message.messageFPLiked);
            tpLikeSwitch.setChecked(message.messageTPLiked);
            seenSwitch.setChecked(message.messageSeen);
        } else {
            message = new Message();
        }

        backButton.setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });

        selectImageView.setOnClickListener(v -> {
            // Both storage permissions are requested on every tap, and the cropper opens only when
            // all of them are granted.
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
                                CropImage.ActivityBuilder builder = CropImage.activity();
                                builder.setGuidelines(CropImageView.Guidelines.ON);
                                builder.setActivityMenuIconColor(ContextCompat.getColor(activity, R.color.blue_400));
                                // The cropper returns to this activity, where onActivityResult
                                // matches its request code.
                                builder.start(activity);
                            } else {
                                // Try again clicks the button again, which repeats the check.
                                androidx.appcompat.app.AlertDialog.Builder dialog =
                                        new androidx.appcompat.app.AlertDialog.Builder(activity);
                                dialog.setTitle("Permission Denied!");
                                dialog.setMessage("To choose an image you need to provide storage permission.");
                                dialog.setCancelable(true);
                                dialog.setPositiveButton("Try again", (shownDialog, which) -> {
                                    shownDialog.dismiss();
                                    selectImageView.performClick();
                                });
                                dialog.setNegativeButton("Cancel", (shownDialog, which) -> shownDialog.dismiss());
                                dialog.show();
                            }
                        }
                    }).check();
        });

        // A 12-hour clock with an AM/PM marker; the same instance formats the default text and
        // parses the field in the picker listener, so the two always agree.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd - hh:mm a", Locale.getDefault());
        if (!editing) {
            Calendar calendar = Calendar.getInstance();
            // When adding, the default time is copied from the message now at the insert position,
            // which the new one will push down. With the default position equal to the list size,
            // that index is out of range and the current time is used instead.
            DateTextFormatter.setFormattedText(position > -1 && position < messages.size() ?
                    messages.get(position).toCalendar() : calendar,
                    format,
                    timeInput);
        }

        timeInput.setOnClickListener(new DateTimePickerClickListener(this, format));
        // Clearing the text makes the next picker chain start from the current time, because the
        // empty text fails to parse.
        resetTimeView.setOnClickListener(v -> timeInput.setText(""));

        likableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The transition is started only when the switch is turned on, so the like switches
            // animate in but disappear at once when it is turned off.
            if (isChecked)
                TransitionManager.beginDelayedTransition((ViewGroup) likableSwitch.getParent());
            // Turning likable off clears both like switches. Turning it back on keeps them off,
            // because each is set to on only if it is already on.
            fpLikeSwitch.setChecked(isChecked && fpLikeSwitch.isChecked());
            tpLikeSwitch.setChecked(isChecked && tpLikeSwitch.isChecked());
            likeContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        // The second like switch can only be turned on while the first is on.
        tpLikeSwitch.setEnabled(fpLikeSwitch.isChecked());
        fpLikeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            tpLikeSwitch.setEnabled(isChecked);
            // Turning the first like off also clears the second; turning it on only re-enables the
            // second and leaves it off.
            tpLikeSwitch.setChecked(tpLikeSwitch.isChecked() && isChecked);
        });

        saveButton.setOnClickListener(v -> {
            // Disabled at once so a repeated tap cannot insert the message twice or write the
            // image again.
            v.setClickable(false);

            message.messageType = 6;
            // Stores whatever drawable the preview holds now, whether it came from a new crop or
            // from the edited message.
            message.messageImage.saveDrawable(activity, previewImage.getDrawable());
            message.messageTime = timeInput.getText().toString();
            message.messagePlayable = playableSwitch.isChecked();
            message.messageLikable = likableSwitch.isChecked();
            // Both like flags come from the switches even when likable is off; the switch
            // listeners have already cleared them in that case.
            message.messageFPLiked = fpLikeSwitch.isChecked();
            message.messageTPLiked = tpLikeSwitch.isChecked();
            message.messageSent = true;
            message.messageSeen = seenSwitch.isChecked();
            if (!editing)
                messages.add(position, message);

            // The composers object is read with get, not remove, so it stays in the store; the
            // write runs off the main thread, and finish does not wait for it.
            AsyncTask.execute(() -> SdkUtils.writeObjectToFile(activity, "composers.obj",
                    storage.get("com.dalterio.sam.fakedirect.extra.composers", null)));

            setResult(Activity.RESULT_OK);
            finish();
        });

        saveIcon.setOnClickListener(v -> {
            // The save icon disables itself and forwards the tap only while the save button is
            // still clickable, so the two controls together save at most once.
            v.setClickable(false);
            if (saveButton.isClickable()) saveButton.performClick();
        });
    }

    /**
     * Opens a time picker first and then a date picker; the chosen time rides on the date picker
     * as a tag.
     */
    public static class DateTimePickerClickListener implements View.OnClickListener {

        private final AddMTPT3Activity activity;
        private final SimpleDateFormat format;

        DateTimePickerClickListener(AddMTPT3Activity activity, SimpleDateFormat format) {
            this.activity = activity;
            this.format = format;
        }

        @Override
        public void onClick(View v) {
            // Starts at the current time; when the field parses, the parsed time replaces it, and
            // when it is empty or malformed, the parse exception is caught and the current time
            // stays.
            final Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(Objects.requireNonNull(format.parse(activity.timeInput.getText().toString())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // HOUR_OF_DAY gives 0 to 23, which is what TimePickerDialog takes, even though the
            // picker is opened with a 12-hour display.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // The date picker is built now but shown only from the time callback. It gets the same
            // Calendar, which DateSetListener overwrites with the final choice.
            DatePickerDialog dialog = new DatePickerDialog(activity.activity, new DateSetListener(this, calendar), year, month, day);
            new TimePickerDialog(activity.activity, (view, hourOfDay, minuteOfHour) -> {
                // The chosen hour and minute are stored on the date picker view, where onDateSet
                // reads them back. Cancelling the time picker never shows the date picker, so
                // nothing changes.
                dialog.getDatePicker().setTag(new int[]{hourOfDay, minuteOfHour});

                dialog.show();
            }, hour, minute, false).show();
        }
    }

    /**
     * Combines the chosen date with the time from the picker tag, warns if it comes before the
     * previous message, then writes it to the time field.
     */
    public static class DateSetListener implements DatePickerDialog.OnDateSetListener {

        private final DateTimePickerClickListener clickListener;
        private final Calendar calendar;

        DateSetListener(DateTimePickerClickListener clickListener, Calendar calendar) {
            this.clickListener = clickListener;
            this.calendar = calendar;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The tag is read without a null check; it is set by the time callback before the date
            // picker is shown.
            int hourOfDay = ((int[]) view.getTag())[0];
            int minute = ((int[]) view.getTag())[1];
            // Seconds are not set here, so they stay at zero after a parsed time, or at the
            // current second when the field was empty.
            calendar.set(year, month, day, hourOfDay, minute);
            if (clickListener.activity.messages.size() > 0) {
                // When there is no insert position, the message compared against is the last one
                // in the list.
                int index = clickListener.activity.messages.size() - 1;
                if (clickListener.activity.position > -1) { // in case we're adding the message in a middle of the chat
                    // A new message at position 3 is compared with the message at index 2. With
                    // the default position equal to the list size, this gives the same last index
                    // as above.
                    index = clickListener.activity.position - 1;
                }

                if (clickListener.activity.editing) { // in case we're editing a message
                    // An edited message is compared with the one just before its own place;
                    // indexOf uses equals, and for the first message the index becomes -1, so no
                    // check runs.
                    index = clickListener.activity.messages.indexOf(clickListener.activity.message) - 1;
                }

                // Only a strictly later previous message triggers the warning, so an equal time
                // passes without one.
                if (index >= 0 && clickListener.activity.messages.get(index).toCalendar().after(calendar)) { // if previous message is after the selected calendar, show warning message
                    new AlertDialog.Builder(clickListener.activity.activity)
                            .setMessage("The selected time is before the previous message! This will cause unpredictable behaviour\n\nDo you want to reselect the time?")
                            .setPositiveButton("Yes", new ReselectClickListener(this))
                            .setNegativeButton("No", new DismissClickListener(this))
                            .show();
                }
            }

            // The chosen time is written to the field even when the warning is shown. "No" keeps
            // it, and "Yes" reopens the pickers starting from it.
            DateTextFormatter.setFormattedText(calendar, clickListener.format, clickListener.activity.timeInput);
        }
    }

    public static class ReselectClickListener implements DialogInterface.OnClickListener {

        private final DateSetListener dateSetListener;

        ReselectClickListener(DateSetListener dateSetListener) {
            this.dateSetListener = dateSetListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Clicking the field runs DateTimePickerClickListener again, which parses the time
            // just written and starts a new time-then-date chain.
            dateSetListener.clickListener.activity.timeInput.performClick();
        }
    }

    public static class DismissClickListener implements DialogInterface.OnClickListener {

        /**
         * The listener is never stored; dismissing needs only the dialog passed to onClick.
         */
        DismissClickListener(DateSetListener ignored) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
