/*
 * Lets the user create or edit one voice message (type 4) of the other person. onCreate takes the
 * message list, an optional message to edit and an insert position out of ValueStore, and fills
 * the form when editing. On save it copies the form into the message, inserts the message at the
 * position only when it is new, and writes the stored composers object to "composers.obj" on a
 * background thread. The time field is filled by DateTimePickerClickListener, which chains a time
 * picker into a date picker. DateSetListener then checks the chosen time against the earlier
 * message and can restart the chain through ReselectClickListener.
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
import android.view.View;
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

/**
 * Screen for adding or editing a voice message of the other person (type 4): a time, the seen flag
 * and "raise to play" (kept in messageLikable, which the chat row reads); always saved as sent.
 */
public class AddMTPT2Activity extends AppCompatActivity {

    /**
     * The list is changed in place: a new message is inserted into it, and an edited message is
     * changed where it already sits.
     */
    public List<Message> messages;
    public Message message;
    /**
     * Set once in onCreate from whether a message was handed over; it decides whether the form is
     * prefilled, whether save inserts, and which message DateSetListener compares against.
     */
    public boolean editing;
    /**
     * Index a new message is inserted at; it is also used by DateSetListener to find the message
     * before the new one.
     */
    public int position;
    public ImageView backButton, saveIcon;
    public EditText timeInput;
    public TextView resetTimeView;
    /**
     * Holds this screen as a Context so the lambdas and the static nested listeners can build
     * dialogs and write files.
     */
    public Activity activity;
    public Button saveButton;
    public Switch likableSwitch, seenSwitch;
    public ValueStore cache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mtpt2);

        // Keeps the keyboard hidden when the screen opens; the time field is set through the
        // pickers opened by its click listener.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity = this;

        cache = ValueStore.getInstance();

        // Taken out of the store; the list must be present, its size is the default position.
        messages = cache.remove("com.dalterio.sam.fakedirect.extra.messages", null);
        // Recreated after the hand-over was taken out, the screen closes as the chat does.
        if (messages == null) {
            finish();
            return;
        }
        message = cache.remove("com.dalterio.sam.fakedirect.extra.message", null);
        // When no position is stored, the default is the list size, so a list of 5 messages gets
        // position 5 and the new message is appended.
        position = cache.remove("com.dalterio.sam.fakedirect.extra.position", messages.size());

        backButton = findViewById(R.id.act_back);
        saveIcon = findViewById(R.id.act_save);
        timeInput = findViewById(R.id.time);
        resetTimeView = findViewById(R.id.reset_time);
        likableSwitch = findViewById(R.id.likable);
        seenSwitch = findViewById(R.id.seen);
        saveButton = findViewById(R.id.save);

        editing = message != null;
        if (editing) {
            timeInput.setText(message.messageTime);
            likableSwitch.setChecked(message.messageLikable);
            seenSwitch.setChecked(message.messageSeen);
        } else {
            // A blank message that is filled only by the save handler, so leaving with back adds
            // nothing to the list.
            message = new Message();
        }

        backButton.setOnClickListener(v -> {
            // The form's values are copied into the message only on save, so cancelling leaves an
            // edited message unchanged.
            setResult(Activity.RESULT_CANCELED);
            finish();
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

        // Each tap on the field opens a fresh picker chain, which starts from the field's current
        // text.
        timeInput.setOnClickListener(new DateTimePickerClickListener(this, format));

        // Clearing the text makes the next picker chain start from the current time, because the
        // empty text fails to parse.
        resetTimeView.setOnClickListener(v -> timeInput.setText(""));

        saveButton.setOnClickListener(v -> {
            // Disabled at once so a repeated tap cannot insert the message twice.
            v.setClickable(false);
            // Every field is overwritten here, so an edited message takes the screen's values even
            // if it held another type before.
            message.messageType = 4;
            message.messageTime = timeInput.getText().toString();
            message.messageLikable = likableSwitch.isChecked();
            message.messageSent = true;
            message.messageSeen = seenSwitch.isChecked();

            if (!editing) {
                // Inserting at the position shifts the message that was there and every later one
                // down by one.
                messages.add(position, message);
            }

            // The composers object is read with get, not remove, so it stays in the store for the
            // chat; the write runs off the main thread, and finish does not wait for it.
            AsyncTask.execute(() -> SdkUtils.writeObjectToFile(activity, "composers.obj",
                    cache.get("com.dalterio.sam.fakedirect.extra.composers", null)));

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

        private final AddMTPT2Activity activity;
        private final SimpleDateFormat format;

        DateTimePickerClickListener(AddMTPT2Activity activity, SimpleDateFormat format) {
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
