/*
 * Lets the user compose a new chat message, or edit one handed in, with a composer avatar, an
 * attached image, text, username, timestamp, like and seen flags, then writes it back into a
 * shared message list. onCreate takes the message list, the optional message and the insert
 * position out of ValueStore, fills the views and wires the listeners. The crop screen returns
 * through onActivityResult, which uses imageTarget to pick the view. Time entry is a chain:
 * TimeClickListener shows a time picker, which passes hour and minute to a date picker through its
 * tag; DateSetListener then sets the shared Calendar, checks it against the previous message and
 * may loop back through RetryClickListener. Saving copies every field into the message, inserts it
 * when new, writes composers in the background and closes with RESULT_OK.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import androidx.core.content.ContextCompat;

import sdk.util.SdkUtils;
import app.store.ValueStore;
import app.util.DateTextFormatter;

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

/**
 * The nested listener classes are static, so they reach this screen's fields only through the
 * explicit owner reference they are given.
 */
public class AddMTPT7Activity extends AppCompatActivity {

    /**
     * Either the message handed in for editing or a fresh Message created in onCreate; the save
     * handler writes every field back into this object.
     */
    public Message message;
    public Switch likableSwitch, fpLikeSwitch, tpLikeSwitch, seenSwitch;
    public EditText messageTextInput, timeInput, usernameInput;
    public ImageView backIcon, saveIcon, messageImageView, selectImageButton, composerAvatarView, selectAvatarButton;
    public TextView resetTimeView;
    /**
     * True only when a message was handed in; decides between prefilling the views and inserting a
     * new entry on save.
     */
    public boolean editingExisting;
    public ValueStore store;
    /**
     * Holds this activity so the anonymous and static listeners can use it as a Context.
     */
    public Activity activity;
    // imageTarget: 0 = composer avatar, 1 = message image, -1 = none
    public int messagePosition, imageTarget;
    /**
     * The message list handed over through ValueStore; new messages are inserted into it directly,
     * so the change is made on the list object taken from the store.
     */
    public List<Message> messages;
    public LinearLayout likeContainer;
    public Button saveButton;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // imageTarget decides which view gets the cropped image.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (imageTarget == 1) {
                // The attached image is sized to the crop rectangle, so it keeps the width and
                // height the user chose; disk caching is on while the memory cache is skipped.
                Glide.with(activity).load(result.getUri()).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                        .override(result.getCropRect().width(), result.getCropRect().height()).into(messageImageView);
            } else if (imageTarget == 0) {
                // The avatar is forced to a 60dp square and circle-cropped to match the oval crop
                // shape requested for it.
                int dimension = SdkUtils.dpToPx(activity, 60.0F);

                Glide.with(activity).load(result.getUri()).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                        .override(dimension, dimension).circleCrop().into(composerAvatarView);
            }

            // Cleared after a successful crop so a later result is not routed to the same view.
            imageTarget = -1;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_mtpt5);

        // Pre-set some parameters
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activity = this;
        store = ValueStore.getInstance();

        SdkUtils.getSetting(activity, "com.dalterio.sam.fakedirect.setting.tour.apa", "true").equals("true");

        // These extras are removed rather than read, so each is consumed once; the messages list
        // must have been stored before launch, or the screen closes, as the messages.size() default
        // below needs it.
        messages = store.remove("com.dalterio.sam.fakedirect.extra.messages", null);
        // Recreated after the hand-over was taken out, the screen closes as the chat does.
        if (messages == null) {
            finish();
            return;
        }
        message = store.remove("com.dalterio.sam.fakedirect.extra.message", null);
        // Defaults to the list size, which means append: with 5 messages the position is 5 and
        // save adds the message at the end.
        messagePosition = store.remove("com.dalterio.sam.fakedirect.extra.position", messages.size());

        backIcon = findViewById(R.id.act_back);
        saveIcon = findViewById(R.id.act_save);
        composerAvatarView = findViewById(R.id.composer_avatar);
        selectAvatarButton = findViewById(R.id.select_avatar);
        messageImageView = findViewById(R.id.image);
        selectImageButton = findViewById(R.id.select_image);
        timeInput = findViewById(R.id.time);
        resetTimeView = findViewById(R.id.reset_time);
        messageTextInput = findViewById(R.id.message);
        usernameInput = findViewById(R.id.username);
        likableSwitch = findViewById(R.id.likable);
        likeContainer = findViewById(R.id.like_container);
        fpLikeSwitch = findViewById(R.id.fp_like);
        tpLikeSwitch = findViewById(R.id.tp_like);
        seenSwitch = findViewById(R.id.seen);
        saveButton = findViewById(R.id.save);

        // Computed before the else branch below replaces a null message, so it still reflects
        // whether one was handed in.
        editingExisting = message != null;

        if (editingExisting) {
            message.messageComposerImage.loadIntoView(activity, composerAvatarView);
            message.messageImage.loadIntoView(activity, messageImageView);
            messageTextInput.setText(message.messageText);
            // Places the cursor after the existing text.
            messageTextInput.setSelection(message.messageText.length());
            usernameInput.setText(message.messageComposerUsername);
            timeInput.setText(message.messageTime);
            likableSwitch.setChecked(message.messageLikable);
            // Set by hand because the likable listener is registered later and does not fire for
            // this setChecked.
            likeContainer.setVisibility(message.messageLikable ? View.VISIBLE : View.GONE);
            fpLikeSwitch.setChecked(message.messageFPLiked);
            tpLikeSwitch.setChecked(message.messageTPLiked);
            seenSwitch.setChecked(message.messageSeen);

        } else {
            message = new Message();
        }

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        selectAvatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] permissions = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                // Both storage permissions must be granted before the crop screen opens;
                // imageTarget is set only on that path.
                Dexter.withActivity(activity)
                        .withPermissions(permissions)
                        .withListener(new BaseMultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                super.onPermissionsChecked(report);

                                if (report.areAllPermissionsGranted()) {
                                    imageTarget = 0;
                                    CropImage.ActivityBuilder builder = CropImage.activity();
                                    builder.setGuidelines(CropImageView.Guidelines.ON);
                                    // Oval shape with a fixed 1:1 ratio gives a square crop that
                                    // fits the circle-cropped avatar view.
                                    builder.setCropShape(CropImageView.CropShape.OVAL);
                                    builder.setAspectRatio(1, 1);
                                    builder.setFixAspectRatio(true);
                                    builder.setActivityMenuIconColor(ContextCompat.getColor(activity, R.color.blue_400));
                                    builder.start(activity);

                                } else {
                                    androidx.appcompat.app.AlertDialog.Builder alert =
                                            new androidx.appcompat.app.AlertDialog.Builder(activity);
                                    alert.setTitle("Permission Denied!");
                                    alert.setMessage("To choose an image you need to provide storage permission.");
                                    alert.setCancelable(true);

                                    alert.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Runs the whole permission check again by clicking
                                            // the avatar button.
                                            selectAvatarButton.performClick();
                                        }
                                    });

                                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    alert.show();
                                }
                            }
                        })
                        .check();
            }
        });


        selectImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] permissions = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                Dexter.withActivity(activity)
                        .withPermissions(permissions)
                        .withListener(new BaseMultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                super.onPermissionsChecked(report);

                                // Same flow as the avatar button but with target 1 and no shape or
                                // aspect limits, so the crop can be any rectangle.
                                if (report.areAllPermissionsGranted()) {
                                    imageTarget = 1;
                                    CropImage.ActivityBuilder builder = CropImage.activity();
                                    builder.setGuidelines(CropImageView.Guidelines.ON);
                                    builder.setActivityMenuIconColor(ContextCompat.getColor(activity, R.color.blue_400));
                                    builder.start(activity);

                                } else {
                                    androidx.appcompat.app.AlertDialog.Builder alert =
                                            new androidx.appcompat.app.AlertDialog.Builder(activity);
                                    alert.setTitle("Permission Denied!");
                                    alert.setMessage("To choose an image you need to provide storage permission.");
                                    alert.setCancelable(true);

                                    alert.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Runs the permission check again by clicking the
                                            // image button.
                                            selectImageButton.performClick();
                                        }
                                    });

                                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    alert.show();
                                }
                            }
                        })
                        .check();
            }
        });


        messageTextInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps the grandparent view from intercepting the gesture while the finger is
                // down, so the text field receives drags; interception is allowed again on
                // ACTION_UP.
                v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false lets the EditText still handle the touch itself.
                return false;
            }
        });

        // The same formatter writes and parses the time text, so a value shown in the field can be
        // read back; it is 12-hour with an AM/PM marker, in the default locale.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd - hh:mm a", Locale.getDefault());

        if (!editingExisting) {
            Calendar cal;
            // For a new message inserted before an existing one, it starts with the time of the
            // message now at that position; for the default append position (equal to size) the
            // current time is used.
            if (messagePosition > -1 && messagePosition < messages.size()) {
                cal = messages.get(messagePosition).toCalendar();

            } else {
                cal = Calendar.getInstance();
            }

            DateTextFormatter.setFormattedText(cal, format, timeInput);
        }

        // The listener reuses this formatter so parsing matches what was written.
        timeInput.setOnClickListener(new TimeClickListener(this, format));
        resetTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field fails to parse in TimeClickListener, so the next picker then
                // starts from the current time.
                timeInput.setText("");
            }
        });

        likableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    TransitionManager.beginDelayedTransition((ViewGroup) likableSwitch.getParent());
                }

                // Turning likable off clears both like switches; turning it on keeps whatever they
                // held, since the AND with their own state is a no-op.
                fpLikeSwitch.setChecked(isChecked && fpLikeSwitch.isChecked());
                tpLikeSwitch.setChecked(isChecked && tpLikeSwitch.isChecked());
                likeContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }

        });

        // Needed because the edit prefill above ran before the fp listener was attached, so the
        // enabled state would not otherwise follow the loaded value.
        tpLikeSwitch.setEnabled(fpLikeSwitch.isChecked());

        fpLikeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // tp can only be set while fp is on; turning fp off also unchecks tp.
                tpLikeSwitch.setEnabled(isChecked);
                tpLikeSwitch.setChecked(tpLikeSwitch.isChecked() && isChecked);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so a second tap cannot save, and insert, the message twice.
                v.setClickable(false);
                message.messageType = 14;
                message.messageComposerImage.saveDrawable(activity, composerAvatarView.getDrawable());
                message.messageImage.saveDrawable(activity, messageImageView.getDrawable());
                message.messageText = messageTextInput.getText().toString();
                message.messageComposerUsername = usernameInput.getText().toString();
                message.messageTime = timeInput.getText().toString();
                message.messageLikable = likableSwitch.isChecked();
                message.messageFPLiked = fpLikeSwitch.isChecked();
                message.messageTPLiked = tpLikeSwitch.isChecked();
                message.messageSent = true;
                message.messageSeen = seenSwitch.isChecked();

                if (!editingExisting) {
                    // Only new messages are inserted, shifting later entries one place; an edited
                    // message is changed in place on the object that was handed over.
                    messages.add(messagePosition, message);
                }

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the main thread and is not awaited; the result is set and the
                        // screen finishes at once. The composers entry is read with get, so it
                        // stays in the store.
                        SdkUtils.writeObjectToFile(activity, "composers.obj", store.get("com.dalterio.sam.fakedirect.extra.composers", null));
                    }
                });

                setResult(RESULT_OK);
                finish();
            }
        });

        saveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar icon disables itself and triggers save only if the button has not
                // already been used, so the two cannot both save.
                v.setClickable(false);
                if (saveButton.isClickable()) saveButton.performClick();
            }
        });
    }

    /**
     * Opens a time picker and then a date picker, both starting from the time currently in the
     * field.
     */
    public static class TimeClickListener implements View.OnClickListener {
        public final AddMTPT7Activity owner;
        public final SimpleDateFormat format;

        /**
         * @param owner  outer class this listener is attached too
         * @param format formatter for time
         */
        public TimeClickListener(AddMTPT7Activity owner, SimpleDateFormat format) {
            this.owner = owner;
            this.format = format;
        }

        @Override
        public void onClick(View v) {
            final Calendar cal = Calendar.getInstance();

            try {
                // If the text is empty or does not match the format, the parse fails (a null
                // result also throws through requireNonNull), the exception is caught and cal
                // keeps the current time.
                cal.setTime(Objects.requireNonNull(format.parse(owner.timeInput.getText().toString())));
            } catch (Exception e) {
                e.printStackTrace();
            }

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            final DatePickerDialog datePickerDialog = new DatePickerDialog(owner.activity, new DateSetListener(this, cal), year, month, day);
            TimePickerDialog timePickerDialog = new TimePickerDialog(owner.activity, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    // The chosen hour and minute ride on the date picker's tag because
                    // DateSetListener only receives the date; if the time dialog is cancelled the
                    // date dialog never opens and the field is unchanged.
                    datePickerDialog.getDatePicker().setTag(new int[]{hour, minute});
                    datePickerDialog.show();
                }
            }, hour, minute, false);

            timePickerDialog.show();
        }
    }

    /**
     * Receives the picked date, merges it with the tagged hour and minute into the shared
     * Calendar, warns if it falls before the previous message, and writes the result into the time
     * field.
     */
    public static class DateSetListener implements DatePickerDialog.OnDateSetListener {
        public final Calendar calendar;
        public final TimeClickListener timeClickListener;

        /**
         * @param timeClickListener outer listener (receiver)
         * @param calendar          shared calendar object
         */
        public DateSetListener(TimeClickListener timeClickListener, Calendar calendar) {
            this.timeClickListener = timeClickListener;
            this.calendar = calendar;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            int hour = ((int[]) view.getTag())[0];
            int minute = ((int[]) view.getTag())[1];

            // Seconds and milliseconds are not reset, so they keep whatever the parsed text or
            // current time gave.
            calendar.set(year, month, dayOfMonth, hour, minute);

            if (timeClickListener.owner.messages.size() > 0) {
                // Finds the message just before this one: by default the last in the list, then
                // the one before the insert position, and when editing the one before the edited
                // message's current index.
                int index = timeClickListener.owner.messages.size() - 1;

                if (timeClickListener.owner.messagePosition > -1) {
                    index = timeClickListener.owner.messagePosition - 1;
                }

                if (timeClickListener.owner.editingExisting) {
                    // If the message is not found indexOf gives -1, so index becomes -2 and the
                    // check below is skipped; index 0 also gives -1 and no check, as there is no
                    // earlier message.
                    index = timeClickListener.owner.messages.indexOf(timeClickListener.owner.message) - 1;
                }

                // Example: inserting at position 3 compares against the message at index 2; if
                // that one is later than the chosen time, the warning is shown.
                if (index >= 0 && timeClickListener.owner.messages.get(index).toCalendar().after(calendar)) {
                    new AlertDialog.Builder(timeClickListener.owner.activity)
                            .setMessage("The selected time is before the previous message! This will cause unpredictable behaviour\n\nDo you want to reselect the time?")
                            .setPositiveButton("Yes", new RetryClickListener(this))
                            .setNegativeButton("No", new CancelClickListener(this))
                            .show();
                }
            }

            // Runs whether or not the warning appeared, so the chosen time is already in the field
            // while the dialog is open.
            DateTextFormatter.setFormattedText(calendar, timeClickListener.format, timeClickListener.owner.timeInput);
        }
    }

    public static class RetryClickListener implements DialogInterface.OnClickListener {
        public final DateSetListener dateSetListener;

        /**
         * @param dateSetListener outer listener (owner within owner)
         */
        public RetryClickListener(DateSetListener dateSetListener) {
            this.dateSetListener = dateSetListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Clicking the time field again restarts the picker chain from the time just written.
            dateSetListener.timeClickListener.owner.timeInput.performClick();
        }
    }

    public static class CancelClickListener implements DialogInterface.OnClickListener {
        /**
         * @param dateSetListener outer listener (owner within owner)
         */
        public CancelClickListener(DateSetListener dateSetListener) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Answering No just closes the dialog, keeping the time that was already written.
            dialog.dismiss();
        }
    }
}
