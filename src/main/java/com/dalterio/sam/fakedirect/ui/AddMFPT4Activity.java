/*
 * Lets the user create or edit a chat message of type 7 that carries a time and sent and seen
 * flags. onCreate takes the message list, the message being edited and the insert position out of
 * the shared ValueStore, then fills the form. Tapping the time field opens a time dialog and then
 * a date dialog through DateTimeClickListener and DateSetListener, which warn when the picked time
 * is earlier than the message before it. Saving writes the form into the message, inserts a new
 * one at the position, writes the stored composers object to a file in the background and closes
 * with RESULT_OK.
 */
package com.dalterio.sam.fakedirect.ui;

import androidx.appcompat.app.AppCompatActivity;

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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import app.util.DateTextFormatter;
import sdk.util.SdkUtils;
import app.store.ValueStore;

import com.dalterio.sam.fakedirect.R;
import com.dalterio.sam.fakedirect.model.Message;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class AddMFPT4Activity extends AppCompatActivity {

    /**
     * Holds this screen so the static nested listeners can use it as the context for their
     * dialogs.
     */
    public Activity activity;

    public ImageView backButton;
    public ImageView saveIcon;
    public EditText timeInput;
    public TextView resetTimeView;
    public Switch sentSwitch;
    public Switch seenSwitch;
    public Button saveButton;

    public ValueStore store;
    public List<Message> messages;
    public Message selectedMessage;
    public boolean editing;
    /**
     * Index where a new message goes and where the previous-message check looks; it defaults to
     * the list size, which appends at the end.
     */
    public int messagePosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_mfpt4);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activity = this;
        store = ValueStore.getInstance();
        SdkUtils.getSetting(activity, "com.dalterio.sam.fakedirect.setting.tour.apa",
                "true").equals("true");
        // The list and message come out of the shared store, so a second onCreate finds them gone;
        // without messages the screen closes, as the position default below needs them.
        messages = store.remove("com.dalterio.sam.fakedirect.extra.messages", null);
        // Recreated after the hand-over was taken out, the screen closes as the chat does.
        if (messages == null) {
            finish();
            return;
        }
        selectedMessage = store.remove("com.dalterio.sam.fakedirect.extra.message", null);
        messagePosition = store.remove("com.dalterio.sam.fakedirect.extra.position", messages.size());

        backButton = findViewById(R.id.act_back);
        saveIcon = findViewById(R.id.act_save);

        timeInput = findViewById(R.id.time);
        resetTimeView = findViewById(R.id.reset_time);
        sentSwitch = findViewById(R.id.sent);
        seenSwitch = findViewById(R.id.seen);
        saveButton = findViewById(R.id.save);

        // A message handed over through the store means edit mode; otherwise a fresh Message is
        // filled in and inserted on save.
        editing = selectedMessage != null;

        if (editing) {
            timeInput.setText(selectedMessage.messageTime);
            sentSwitch.setChecked(selectedMessage.messageSent);
            seenSwitch.setChecked(selectedMessage.messageSeen);
            // Seen only makes sense for a sent message, so its switch is shown only while sent is
            // on.
            seenSwitch.setVisibility(selectedMessage.messageSent ? View.VISIBLE : View.GONE);
        } else {
            selectedMessage = new Message();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // The same pattern fills the field and parses it back in DateTimeClickListener, so the
        // text must stay in this shape, for example "07:30 PM" after the date.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd - hh:mm a", Locale.getDefault());

        if (!editing) {
            Calendar defaultCalendar = Calendar.getInstance();
            // A new message inserted in front of an existing one starts at that message's time; at
            // the default position, the list size, it starts at the current time.
            if (messagePosition > -1 && messagePosition < messages.size())
                defaultCalendar = messages.get(messagePosition).toCalendar();
            DateTextFormatter.setFormattedText(defaultCalendar, format, timeInput);
        }

        timeInput.setOnClickListener(new DateTimeClickListener(this, format));

        resetTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeInput.setText("");
            }
        });

        sentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    TransitionManager.beginDelayedTransition((ViewGroup) sentSwitch.getParent());
                }
                // Turning sent off also clears seen, so a hidden seen switch can never be saved as
                // checked.
                seenSwitch.setChecked(isChecked && seenSwitch.isChecked());
                seenSwitch.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the button off first keeps a second tap from inserting the same new
                // message twice.
                v.setClickable(false);
                selectedMessage.messageType = 7;
                selectedMessage.messageTime = timeInput.getText().toString();
                selectedMessage.messageSent = sentSwitch.isChecked();
                selectedMessage.messageSeen = seenSwitch.isChecked();
                // When editing, the message is already in the list and its fields were just
                // changed, so only a new message is added.
                if (!editing) messages.add(messagePosition, selectedMessage);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The store is read when the background task runs, and whatever sits under
                        // the composers key is written out.
                        SdkUtils.writeObjectToFile(activity, "composers.obj",
                                store.get("com.dalterio.sam.fakedirect.extra.composers", null));
                    }
                });
                setResult(RESULT_OK);
                finish();
            }
        });

        saveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon forwards to the save button unless a save already turned it off.
                v.setClickable(false);
                if (saveButton.isClickable()) saveButton.performClick();
            }
        });
    }

    /**
     * Opens the time dialog first; its callback stores the chosen hour and minute and then opens
     * the date dialog, which finishes the choice in DateSetListener.
     */
    public static class DateTimeClickListener implements View.OnClickListener {

        public final AddMFPT4Activity activity;
        public final SimpleDateFormat format;

        public DateTimeClickListener(AddMFPT4Activity activity, SimpleDateFormat format) {
            this.activity = activity;
            this.format = format;
        }

        @Override
        public void onClick(View v) {
            final Calendar calendar = Calendar.getInstance();
            try {
                // An empty field after a reset, or text that does not parse, throws here and is
                // caught, so the dialogs start at the current time.
                calendar.setTime(Objects.requireNonNull(format.parse(activity.timeInput.getText().toString())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // The date dialog gets the same Calendar that the set listener later fills in.
            final DatePickerDialog datePicker = new DatePickerDialog(activity.activity, new DateSetListener(this, calendar), year, month, day);

            // HOUR_OF_DAY gives 0 to 23 whatever the 12-hour display shows, so 7 PM is passed as
            // 19.
            TimePickerDialog timePickerDialog = new TimePickerDialog(activity.activity, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hours, int minutes) {
                    // the chosen time travels to the date dialog in the picker's tag
                    datePicker.getDatePicker().setTag(new int[]{hours, minutes});
                    datePicker.show();
                }
            }, hour, minute, false);
            timePickerDialog.show();
        }
    }

    /**
     * Joins the picked date with the hour and minute stored in the picker's tag, checks the result
     * against the message before it and writes it into the time field.
     */
    public static class DateSetListener implements DatePickerDialog.OnDateSetListener {

        public final Calendar calendar;
        public final DateTimeClickListener dateTimeClickListener;

        public DateSetListener(DateTimeClickListener dateTimeClickListener, Calendar calendar) {
            this.dateTimeClickListener = dateTimeClickListener;
            this.calendar = calendar;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The tag is only set by the time dialog, which always opens the date dialog
            // afterwards.
            int hour = ((int[]) view.getTag())[0];
            int minute = ((int[]) view.getTag())[1];
            calendar.set(year, month, dayOfMonth, hour, minute);

            // Previous message index: with 5 messages and position 3 it is 2; when editing it is
            // the edited message's index minus one.
            if (dateTimeClickListener.activity.messages.size() > 0) {
                int index = dateTimeClickListener.activity.messages.size() - 1;
                if (dateTimeClickListener.activity.messagePosition > -1)
                    index = dateTimeClickListener.activity.messagePosition - 1;
                if (dateTimeClickListener.activity.editing)
                    index = dateTimeClickListener.activity.messages.indexOf(dateTimeClickListener.activity.selectedMessage) - 1;
                // An index below zero, as for position 0 or an edited message not found, where
                // indexOf gives -1 and so -2, means there is no previous message to check.
                if (index >= 0 && dateTimeClickListener.activity.messages.get(index).toCalendar().after(calendar)) {
                    new AlertDialog.Builder(dateTimeClickListener.activity.activity)
                            .setMessage("The selected time is before the previous message! This will cause unpredictable behaviour" +
                                    "\n\nDo you want to reselect the time?")
                            .setPositiveButton("Yes", new ReselectListener(this))
                            .setNegativeButton("No", new DismissListener(this))
                            .show();
                }
            }

            // This runs before the user answers the warning, so the picked time is in the field
            // whichever button is pressed.
            DateTextFormatter.setFormattedText(calendar, dateTimeClickListener.format, dateTimeClickListener.activity.timeInput);
        }
    }

    public static class ReselectListener implements DialogInterface.OnClickListener {

        public final DateSetListener dateSetListener;

        public ReselectListener(DateSetListener dateSetListener) {
            this.dateSetListener = dateSetListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Clicking the field again reopens both dialogs, starting from the time just written.
            dateSetListener.dateTimeClickListener.activity.timeInput.performClick();
        }
    }

    public static class DismissListener implements DialogInterface.OnClickListener {

        public DismissListener(DateSetListener dateSetListener) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Choosing No closes the warning and keeps the time already in the field.
            dialog.dismiss();
        }
    }
}
