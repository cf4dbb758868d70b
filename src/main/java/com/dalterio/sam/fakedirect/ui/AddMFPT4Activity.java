package com.dalterio.sam.fakedirect.ui;

import a.b.k.i;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import b.b.a.a.DateTextFormatter;
import sdk.util.StorageUtils;
import app.store.ValueStore;

import com.dalterio.sam.fakedirect.R;
import com.dalterio.sam.fakedirect.model.Message;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AddMFPT4Activity extends i {

    public Activity activity;

    public ImageView backButton;
    public ImageView saveImage;
    public EditText timeInput;
    public TextView resetTimeView;
    public Switch sentSwitch;
    public Switch seenSwitch;
    public Button saveButton;

    public ValueStore store;
    public List<Message> messages;
    public Message selectedMessage;
    public boolean editing;
    public int messagePosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_mfpt4);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activity = this;
        store = ValueStore.getInstance();
        boolean tour = StorageUtils.getString(activity, "com.dalterio.sam.fakedirect.setting.tour.apa",
                "true").equals("true");
        // The list and message come out of the shared store, so a second onCreate finds them gone;
        // messages must be present or the position default below throws.
        messages = (List<Message>) store.remove("com.dalterio.sam.fakedirect.extra.messages", null);
        selectedMessage = (Message) store.remove("com.dalterio.sam.fakedirect.extra.message", null);
        // With no position given, the new message goes at the end of the list.
        messagePosition = (Integer) store.remove("com.dalterio.sam.fakedirect.extra.position", messages.size());

        backButton = findViewById(R.id.act_back);
        saveImage = findViewById(R.id.act_save);

        timeInput = findViewById(R.id.time);
        resetTimeView = findViewById(R.id.reset_time);
        sentSwitch = findViewById(R.id.sent);
        seenSwitch = findViewById(R.id.seen);
        saveButton = findViewById(R.id.save);

        editing = selectedMessage != null;

        if (editing) {
            timeInput.setText(selectedMessage.messageTime);
            sentSwitch.setChecked(selectedMessage.messageSent);
            seenSwitch.setChecked(selectedMessage.messageSeen);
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

        final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd - hh:mm a", Locale.getDefault());

        if (!editing) {
            Calendar defaultCalendar = Calendar.getInstance();
            // A new message starts at the time of the message at its position, else now.
            if (messagePosition > -1 && messagePosition < messages.size())
                defaultCalendar = messages.get(messagePosition).toCalendar();
            DateTextFormatter.setFormattedDate(defaultCalendar, format, timeInput);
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
                // Turning sent off also clears seen, so a message is never seen without being
                // sent.
                seenSwitch.setChecked(isChecked && seenSwitch.isChecked());
                seenSwitch.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second tap from adding the message twice before finish runs.
                v.setClickable(false);
                // Every message saved from this screen gets type 7.
                selectedMessage.messageType = 7;
                selectedMessage.messageTime = timeInput.getText().toString();
                selectedMessage.messageSent = sentSwitch.isChecked();
                selectedMessage.messageSeen = seenSwitch.isChecked();
                // Only new messages are inserted; an edited one is already in the list and was
                // changed in place.
                if (!editing) messages.add(messagePosition, selectedMessage);
                // Writes the whole composers object off the main thread; the list edit above must
                // happen first so it is included.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        StorageUtils.writeObject((Context) activity, "composers.obj",
                                (Object) store.get("com.dalterio.sam.fakedirect.extra.composers", null));
                    }
                });
                setResult(RESULT_OK);
                finish();
            }
        });

        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image forwards to the save button, whose own guard stops a repeat.
                v.setClickable(false);
                saveButton.performClick();
            }
        });
    }
}
