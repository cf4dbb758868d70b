/*
 * Screen for adding or editing one message of type 1 in a shared message list. onCreate takes the
 * list, an optional message, optional draft text and an insert position from the ValueStore
 * singleton, fills the form, and links switches whose states depend on each other. Tapping the
 * time field opens a time picker and then a date picker; the nested listener classes pass the
 * activity and one Calendar between them, and DateSetListener warns when the chosen time is
 * earlier than the preceding message. Saving copies the form into the Message, inserts it when
 * new, writes the composers entry to a file in the background and finishes with RESULT_OK.
 */
package com.dalterio.sam.fakedirect.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.MotionEvent;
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

public class AddMFPT1Activity extends AppCompatActivity {
    
    /**
     * Read with get rather than remove, unlike the per-visit entries below; new messages are
     * inserted into this list object on save.
     */
    public List<Message> messages;
    /**
     * Insert index for a new message. messages.size() is passed as the default, which would make
     * the insert append at the end.
     */
    public int position;
    /**
     * True when an existing message was handed over; save then updates that Message's fields
     * instead of inserting a new one.
     */
    public boolean editing;
    public ImageView backButton, saveIcon;
    public EditText messageInput, timeInput;
    public TextView resetTimeView;
    public String messageText;
    public Activity activity;
    public Button saveButton;
    public Switch likableSwitch, fpLikeSwitch, tpLikeSwitch, sentSwitch, seenSwitch;
    public LinearLayout likeContainer;
    public Message message;
    public ValueStore cache;
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mfpt1);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity = this;

        cache = ValueStore.getInstance();

        SdkUtils.getSetting(activity, "com.dalterio.sam.fakedirect.setting.tour.apa", "true").equals("true");

        messages = cache.get("com.dalterio.sam.fakedirect.extra.messages", null);
        // These per-visit entries are read with remove, unlike the shared list above.
        messageText = cache.remove("com.dalterio.sam.fakedirect.extra.message.message", null);
        message = cache.remove("com.dalterio.sam.fakedirect.extra.message", null);
        // messages must already be non-null here, because its size is evaluated as the default
        // argument.
        position = cache.remove("com.dalterio.sam.fakedirect.extra.position", messages.size());

        backButton = findViewById(R.id.act_back);
        saveIcon = findViewById(R.id.act_save);
        messageInput = findViewById(R.id.message);
        timeInput = findViewById(R.id.time);
        resetTimeView = findViewById(R.id.reset_time);
        likableSwitch = findViewById(R.id.likable);
        likeContainer = findViewById(R.id.like_container);
        fpLikeSwitch = findViewById(R.id.fp_like);
        tpLikeSwitch = findViewById(R.id.tp_like);
        sentSwitch = findViewById(R.id.sent);
        seenSwitch = findViewById(R.id.seen);
        saveButton = findViewById(R.id.save);

        editing = message != null;
        // The cursor is placed after the last character so typing continues the existing text; the
        // like container and the seen switch are shown only when their controlling flags are set.
        if (editing) {
            messageInput.setText(message.messageText);
            messageInput.setSelection(message.messageText.length());
            timeInput.setText(message.messageTime);
            likableSwitch.setChecked(message.messageLikable);
            likeContainer.setVisibility(message.messageLikable ? View.VISIBLE : View.GONE);
            fpLikeSwitch.setChecked(message.messageFPLiked);
            tpLikeSwitch.setChecked(message.messageTPLiked);
            sentSwitch.setChecked(message.messageSent);
            seenSwitch.setChecked(message.messageSeen);
            seenSwitch.setVisibility(message.messageSent ? View.VISIBLE : View.GONE);
        } else {
            // A fresh Message is filled and inserted only on save; leaving through the back button
            // discards it.
            message = new Message();
        }

        backButton.setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });

        // Draft text, when present, replaces the text filled from an edited message because it is
        // set afterwards.
        if (messageText != null) {
            messageInput.setText(messageText);
        }

        // Keeps the grandparent view from intercepting touches while a gesture is on the input,
        // and releases it on ACTION_UP; ACTION_MASK strips the pointer-index bits. Returning false
        // lets the EditText still handle the event.
        messageInput.setOnTouchListener((v, event) -> {
            v.getParent().getParent().requestDisallowInterceptTouchEvent(true);

            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.getParent().getParent().requestDisallowInterceptTouchEvent(false);
            }

            return false;
        });

        // The same pattern formats the initial time, is parsed back in the picker and formats the
        // picked time, so all three agree; hh with a gives a 12-hour clock.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd - hh:mm a", Locale.getDefault());
        // A new message starts at the time of the message now at its insert position, or at the
        // current time when position is outside the list, e.g. appending at position ==
        // messages.size().
        if (!editing) {
            Calendar calendar = Calendar.getInstance();
            DateTextFormatter.setFormattedText(position > -1 && position < messages.size() ?
                    messages.get(position).toCalendar() : calendar,
                    format,
                    timeInput);
        }

        timeInput.setOnClickListener(new DateTimePickerClickListener(this, format));
        // An empty field makes the picker's parse fail, so it opens at the current time.
        resetTimeView.setOnClickListener(v -> timeInput.setText(""));
        // Unchecking likable also unchecks both like switches, so a non-likable message is saved
        // without likes; the transition only animates the container appearing.
        likableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                TransitionManager.beginDelayedTransition((ViewGroup) likableSwitch.getParent());
            }

            fpLikeSwitch.setChecked(isChecked && fpLikeSwitch.isChecked());
            tpLikeSwitch.setChecked(isChecked && tpLikeSwitch.isChecked());
            likeContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        // fpLike is enabled only while tpLike is checked, and unchecking tpLike also clears
        // fpLike.
        fpLikeSwitch.setEnabled(tpLikeSwitch.isChecked());
        tpLikeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            fpLikeSwitch.setEnabled(isChecked);
            fpLikeSwitch.setChecked(fpLikeSwitch.isChecked() && isChecked);
        });

        // Seen is hidden and cleared whenever sent is off.
        sentSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                TransitionManager.beginDelayedTransition((ViewGroup) sentSwitch.getParent());
            }

            seenSwitch.setChecked(isChecked && seenSwitch.isChecked());
            seenSwitch.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        saveButton.setOnClickListener(v -> {
            // Disabling the button first keeps a second tap from inserting the message twice
            // before finish takes effect.
            v.setClickable(false);
            message.messageType = 1;
            message.messageText = messageInput.getText().toString();
            message.messageTime = timeInput.getText().toString();
            message.messageLikable = likableSwitch.isChecked();
            message.messageFPLiked = fpLikeSwitch.isChecked();
            message.messageTPLiked = tpLikeSwitch.isChecked();
            message.messageSent = sentSwitch.isChecked();
            message.messageSeen = seenSwitch.isChecked();

            // Edits only change fields of the passed-in Message; only new messages are inserted,
            // at position.
            if (!editing) {
                messages.add(position, message);
            }
            
            // Runs off the main thread and writes the store's composers entry rather than this
            // list directly.
            AsyncTask.execute(() -> SdkUtils.writeObjectToFile(activity, "composers.obj",
                    cache.get("com.dalterio.sam.fakedirect.extra.composers", null)));

            setResult(Activity.RESULT_OK);
            finish();
        });

        // The toolbar icon delegates to saveButton and does nothing if a save has already started.
        saveIcon.setOnClickListener(v -> {
            v.setClickable(false);
            if (saveButton.isClickable()) saveButton.performClick();
        });
    }

    /**
     * Parses the field into a Calendar, then shows a time picker first; its callback tags the date
     * picker with {hour, minute} and opens the date dialog, so DateSetListener can combine both.
     */
    public static class DateTimePickerClickListener implements View.OnClickListener {

        private final AddMFPT1Activity activity;
        private final SimpleDateFormat format;

        DateTimePickerClickListener(AddMFPT1Activity activity, SimpleDateFormat format) {
            this.activity = activity;
            this.format = format;
        }

        @Override
        public void onClick(View v) {
            final Calendar calendar = Calendar.getInstance();
            try {
                // On empty or unparseable text (or a null parse result, via requireNonNull) the
                // exception is logged and the Calendar keeps the current time as the starting
                // value.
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
            // The tag is set by the time-picker callback before this dialog is shown, so it is
            // present here.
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
     * Restarts the whole time-then-date flow, starting from the text just written to the field.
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

    public static class DismissClickListener implements DialogInterface.OnClickListener {

        DismissClickListener(DateSetListener ignored) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
