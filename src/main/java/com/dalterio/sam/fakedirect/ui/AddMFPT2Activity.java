/*
 * Screen for adding or editing one message of type 3, which carries only a time and sent/seen
 * flags. onCreate reads the shared message list, an optional message and an insert position from
 * the ValueStore singleton and fills the form. Tapping the time field chains a time picker into a
 * date picker through the nested listener classes, which share one Calendar and warn when the
 * chosen time is earlier than the preceding message. Saving fills the Message, inserts it if it is
 * new, writes the composers entry to a file in the background and closes with RESULT_OK.
 */
package com.dalterio.sam.fakedirect.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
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
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.store.ValueStore;

import app.util.DateTextFormatter;

import com.dalterio.sam.fakedirect.R;
import com.dalterio.sam.fakedirect.model.Message;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import sdk.util.SdkUtils;

public class AddMFPT2Activity extends AppCompatActivity {
    
    /**
     * Obtained with get, so it stays in the store; a new message is inserted into this same list
     * object.
     */
    public List<Message> messages;
    public Message message;
    /**
     * Set when a message was passed in; save then only updates its fields.
     */
    public boolean editing;
    /**
     * Defaults to messages.size(), which would put a new message at the end of the list.
     */
    public int position;
    public ImageView backButton, saveIcon;
    public EditText timeInput;
    public TextView resetTimeView;
    public Activity activity;
    public Button saveButton;
    public Switch sentSwitch, seenSwitch;
    public ValueStore cache;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mfpt2);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity = this;

        cache = ValueStore.getInstance();

        SdkUtils.getSetting(activity, "com.dalterio.sam.fakedirect.setting.tour.apa", "true").equals("true");

        messages = cache.get("com.dalterio.sam.fakedirect.extra.messages", null);
        // Per-visit entries are read with remove; messages must be non-null before its size is
        // used as the position default.
        message = cache.remove("com.dalterio.sam.fakedirect.extra.message", null);
        position = cache.remove("com.dalterio.sam.fakedirect.extra.position", messages.size());

        backButton = findViewById(R.id.act_back);
        saveIcon = findViewById(R.id.act_save);
        timeInput = findViewById(R.id.time);
        resetTimeView = findViewById(R.id.reset_time);
        sentSwitch = findViewById(R.id.sent);
        seenSwitch = findViewById(R.id.seen);
        saveButton = findViewById(R.id.save);

        editing = message != null;
        // Seen is visible only for a sent message, matching the sent listener below.
        if (editing) {
            timeInput.setText(message.messageTime);
            sentSwitch.setChecked(message.messageSent);
            seenSwitch.setChecked(message.messageSeen);
            seenSwitch.setVisibility(message.messageSent ? View.VISIBLE : View.GONE);
        } else {
            // This Message is inserted only when saved; pressing back drops it.
            message = new Message();
        }

        backButton.setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });

        // One pattern is shared by the initial text, the picker's parse and the picked result, so
        // they must stay in step.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd - hh:mm a", Locale.getDefault());
        if (!editing) {
            Calendar calendar = Calendar.getInstance();
            // A new message starts at the time of the message at its insert position, or now when
            // position is past the end, e.g. position == messages.size().
            DateTextFormatter.setFormattedText(position > -1 && position < messages.size() ?
                    messages.get(position).toCalendar() : calendar,
                    format,
                    timeInput);
        }

        timeInput.setOnClickListener(new DateTimePickerClickListener(this, format));

        // Clearing the field makes the next picker open at the current time, since an empty string
        // fails to parse.
        resetTimeView.setOnClickListener(v -> timeInput.setText(""));

        // Turning sent off also unchecks and hides seen, so an unsent message is never saved as
        // seen.
        sentSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                TransitionManager.beginDelayedTransition((ViewGroup) sentSwitch.getParent());
            }

            seenSwitch.setChecked(isChecked && seenSwitch.isChecked());
            seenSwitch.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        saveButton.setOnClickListener(v -> {
            // Made unclickable at once so repeated taps cannot insert the message more than once.
            v.setClickable(false);
            message.messageType = 3;
            message.messageTime = timeInput.getText().toString();
            message.messageSent = sentSwitch.isChecked();
            message.messageSeen = seenSwitch.isChecked();

            // Only a new message is placed into the list; an edited one was changed in place.
            if (!editing) {
                messages.add(position, message);
            }

            // Done on a background thread; it saves the store's composers entry rather than the
            // list itself.
            AsyncTask.execute(() -> SdkUtils.writeObjectToFile(activity, "composers.obj",
                    cache.get("com.dalterio.sam.fakedirect.extra.composers", null)));

            setResult(Activity.RESULT_OK);
            finish();
        });

        // Forwards to saveButton unless a save is already in progress.
        saveIcon.setOnClickListener(v -> {
            v.setClickable(false);
            if (saveButton.isClickable()) saveButton.performClick();
        });
    }

    /**
     * Opens a time picker seeded from the field; its callback stores {hour, minute} as a tag on
     * the date dialog's picker and then shows that dialog.
     */
    public static class DateTimePickerClickListener implements View.OnClickListener {

        private final AddMFPT2Activity activity;
        private final SimpleDateFormat format;

        DateTimePickerClickListener(AddMFPT2Activity activity, SimpleDateFormat format) {
            this.activity = activity;
            this.format = format;
        }

        @Override
        public void onClick(View v) {
            final Calendar calendar = Calendar.getInstance();
            try {
                // A failed or null parse is logged and the Calendar stays at the current time.
                calendar.setTime(Objects.requireNonNull(format.parse(activity.timeInput.getText().toString())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            DatePickerDialog dialog = new DatePickerDialog(activity.activity, new DateSetListener(this, calendar), year, month, day);
            new TimePickerDialog(activity.activity, (view, hourOfDay, minuteOfHour) -> {
                dialog.getDatePicker().setTag(new int[]{hourOfDay, minuteOfHour});

                dialog.show();
            }, hour, minute, false).show();
        }
    }

    public static class DateSetListener implements DatePickerDialog.OnDateSetListener {

        private final DateTimePickerClickListener clickListener;
        private final Calendar calendar;

        DateSetListener(DateTimePickerClickListener clickListener, Calendar calendar) {
            this.clickListener = clickListener;
            this.calendar = calendar;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The tag was set in the time-picker callback before this dialog was shown.
            int hourOfDay = ((int[]) view.getTag())[0];
            int minute = ((int[]) view.getTag())[1];
            calendar.set(year, month, day, hourOfDay, minute);
            if (clickListener.activity.messages.size() > 0) {
                int index = clickListener.activity.messages.size() - 1;
                if (clickListener.activity.position > -1) { // in case we're adding the message in a middle of the chat
                    index = clickListener.activity.position - 1;
                }

                if (clickListener.activity.editing) { // in case we're editing a message
                    index = clickListener.activity.messages.indexOf(clickListener.activity.message) - 1;
                }

                if (index >= 0 && clickListener.activity.messages.get(index).toCalendar().after(calendar)) { // if previous message is after the selected calendar, show warning message
                    new AlertDialog.Builder(clickListener.activity.activity)
                            .setMessage("The selected time is before the previous message! This will cause unpredictable behaviour\n\nDo you want to reselect the time?")
                            .setPositiveButton("Yes", new ReselectClickListener(this))
                            .setNegativeButton("No", new DismissClickListener(this))
                            .show();
                }
            }

            DateTextFormatter.setFormattedText(calendar, clickListener.format, clickListener.activity.timeInput);
        }
    }

    /**
     * Yes re-runs the time field's click, opening both pickers again from the text just written.
     */
    public static class ReselectClickListener implements DialogInterface.OnClickListener {

        private final DateSetListener dateSetListener;

        ReselectClickListener(DateSetListener dateSetListener) {
            this.dateSetListener = dateSetListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dateSetListener.clickListener.activity.timeInput.performClick();
        }
    }

    /**
     * No closes the warning and keeps the time already written to the field.
     */
    public static class DismissClickListener implements DialogInterface.OnClickListener {

        DismissClickListener(DateSetListener ignored) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
