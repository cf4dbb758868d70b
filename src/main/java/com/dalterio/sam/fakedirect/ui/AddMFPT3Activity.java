/*
 * Adds or edits one image message inside a list of messages that another screen hands over through
 * the shared ValueStore, along with the message being edited and an insertion position. onCreate
 * fills the form from the edited message or starts a blank Message, picks a default time, and
 * wires the switches so dependent options hide or clear together. The image comes from a
 * storage-permission check and then a crop screen, whose result onActivityResult shows in the
 * preview. The time comes from a time picker and then a date picker, chained through the nested
 * listener classes, which warn when the pick falls before the preceding message. Saving copies the
 * form onto the message, inserts it at the position when it is new, writes the composers entry to
 * a file in the background and finishes with RESULT_OK.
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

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

public class AddMFPT3Activity extends AppCompatActivity {

    /**
     * List being edited; new messages are inserted into it directly at save time.
     */
    public List<Message> messages;
    public ValueStore storage;
    /**
     * Index the new message is inserted at, also used to pick the default time and the neighbour
     * for the order check; defaults to the list size, which appends.
     */
    public int position;
    public boolean isEditing;
    /**
     * Kept so the anonymous listeners and the static nested classes can reach this screen as a
     * context.
     */
    public Activity activity;

    public ImageView previewImage;
    public EditText timeView;
    public Switch playableSwitch, likableSwitch, fpLikeSwitch, tpLikeSwitch, sentSwitch, seenSwitch;
    public ImageView selectImageView, backButton, saveIcon;
    public Button saveButton;
    public LinearLayout likeContainer;
    public TextView resetTimeView;

    public Message message;

    /**
     * Same code the crop library starts its screen with, so onActivityResult can recognise the
     * crop result.
     */
    private static final int IMAGE_SELECT_REQUEST_CODE = CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed crop leaves the preview as it was.
        if (requestCode == IMAGE_SELECT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            CropImageView.CropResult result;
            result = CropImage.getActivityResult(data);

            // The image is requested at the crop rectangle's pixel size, and the memory cache is
            // skipped so an earlier bitmap held in memory is not shown in its place.
            Glide.with(activity)
                    .load(result.getUri())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .override(result.getCropRect().width(), result.getCropRect().height())
                    .into(previewImage);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mfpt3);
        // The time field is an EditText used only to open the pickers, so the keyboard is kept
        // hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity = this;

        storage = ValueStore.getInstance();

        SdkUtils.getSetting(activity, "com.dalterio.sam.fakedirect.setting.tour.apa", "true").equals("true");

        messages = storage.remove("com.dalterio.sam.fakedirect.extra.messages", null);
        // Recreated after the hand-over was taken out, the screen closes as the chat does.
        if (messages == null) {
            finish();
            return;
        }
        // A missing message means add mode.
        message = storage.remove("com.dalterio.sam.fakedirect.extra.message", null);
        position = storage.remove("com.dalterio.sam.fakedirect.extra.position", messages.size()); //add to last if not found

        backButton = findViewById(R.id.act_back);
        saveIcon = findViewById(R.id.act_save);
        previewImage = findViewById(R.id.image);
        selectImageView = findViewById(R.id.select_image);
        timeView = findViewById(R.id.time);
        resetTimeView = findViewById(R.id.reset_time);
        playableSwitch = findViewById(R.id.playable);
        likableSwitch = findViewById(R.id.likable);
        likeContainer = findViewById(R.id.like_container);
        fpLikeSwitch = findViewById(R.id.fp_like);
        tpLikeSwitch = findViewById(R.id.tp_like);
        sentSwitch = findViewById(R.id.sent);
        seenSwitch = findViewById(R.id.seen);
        saveButton = findViewById(R.id.save);

        isEditing = message != null;

        // Switch states are set before their listeners are attached further down, so loading does
        // not fire them; the visibility of the like group and the seen switch is therefore set
        // here by hand.
        if (isEditing) {
            message.messageImage.loadIntoView(activity, previewImage);
            timeView.setText(message.messageTime);
            playableSwitch.setChecked(message.messagePlayable);
            likableSwitch.setChecked(message.messageLikable);
            likeContainer.setVisibility(message.messageLikable ? View.VISIBLE : View.GONE);
            fpLikeSwitch.setChecked(message.messageFPLiked);
            tpLikeSwitch.setChecked(message.messageTPLiked);
            sentSwitch.setChecked(message.messageSent);
            seenSwitch.setChecked(message.messageSeen);
            seenSwitch.setVisibility(message.messageSent ? View.VISIBLE : View.GONE);
        } else {
            // A fresh Message gets its values only when saved.
            message = new Message();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is written to the list or the message.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        selectImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // The crop screen opens only when both storage permissions are granted; otherwise
                // a dialog explains why.
                Dexter.withActivity(activity)
                        .withPermissions(permissions)
                        .withListener(new BaseMultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                                super.onPermissionsChecked(multiplePermissionsReport);
                                if (multiplePermissionsReport.areAllPermissionsGranted()) {
                                    CropImage.ActivityBuilder cropBuilder = CropImage.activity();
                                    cropBuilder.setGuidelines(CropImageView.Guidelines.ON);
                                    cropBuilder.setActivityMenuIconColor(ContextCompat.getColor(activity, R.color.blue_400));
                                    cropBuilder.start(activity);
                                } else {
                                    androidx.appcompat.app.AlertDialog.Builder dialogBuilder =
                                            new androidx.appcompat.app.AlertDialog.Builder(activity);
                                    dialogBuilder.setTitle("Permission Denied!");
                                    dialogBuilder.setMessage("To choose an image you need to provide storage permission.");
                                    dialogBuilder.setCancelable(true);
                                    dialogBuilder.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            // Re-runs this click handler, so the permission check
                                            // and this dialog repeat until the permissions are
                                            // granted or the user cancels.
                                            selectImageView.performClick();
                                        }
                                    });
                                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    dialogBuilder.show();
                                }
                            }
                        })
                        .check();
            }
        });

        // 12-hour pattern with an AM/PM marker; the same instance formats the default and the
        // picked time and parses the field when the picker opens.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd - hh:mm a", Locale.getDefault());

        if (!isEditing) {
            Calendar calendar = Calendar.getInstance();
            // Example: with five messages and position 2, the new message starts with the time of
            // messages[2], the one it will be inserted before; appending at position 5 falls
            // through to the current time.
            if (position > -1 && position < messages.size())
                calendar = messages.get(position).toCalendar();
            DateTextFormatter.setFormattedText(calendar, timeFormat, timeView);
        }

        timeView.setOnClickListener(new DateTimePickClickListener(this, timeFormat));
        resetTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field makes the picker fall back to the current time, and is saved as
                // an empty time.
                timeView.setText("");
            }
        });

        likableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    TransitionManager.beginDelayedTransition((ViewGroup) likableSwitch.getParent());
                // Turning likable off clears both like switches; turning it on keeps whatever they
                // held. The animation runs only when the group is being shown.
                fpLikeSwitch.setChecked(isChecked && fpLikeSwitch.isChecked());
                tpLikeSwitch.setChecked(isChecked && tpLikeSwitch.isChecked());
                likeContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // Set by hand because the listener below is attached after the edited values were loaded;
        // fpLikeSwitch can be on only while tpLikeSwitch is, and unchecking the latter also clears
        // the former.
        fpLikeSwitch.setEnabled(tpLikeSwitch.isChecked());
        tpLikeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fpLikeSwitch.setEnabled(isChecked);
                fpLikeSwitch.setChecked(fpLikeSwitch.isChecked() && isChecked);
            }
        });

        sentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    TransitionManager.beginDelayedTransition((ViewGroup) sentSwitch.getParent());
                // Unchecking sent clears and hides seen, so seen is never saved as on while sent
                // is off.
                seenSwitch.setChecked(isChecked && seenSwitch.isChecked());
                seenSwitch.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button first stops a second tap from inserting the same new
                // message twice.
                view.setClickable(false);

                // The type is set to 5 on every save, edits included.
                message.messageType = 5;
                message.messageImage.saveDrawable(activity, previewImage.getDrawable());
                // Saved as the displayed text in the format above, or empty after a reset.
                message.messageTime = timeView.getText().toString();
                message.messagePlayable = playableSwitch.isChecked();
                message.messageLikable = likableSwitch.isChecked();
                message.messageFPLiked = fpLikeSwitch.isChecked();
                message.messageTPLiked = tpLikeSwitch.isChecked();
                message.messageSent = sentSwitch.isChecked();
                message.messageSeen = seenSwitch.isChecked();
                // When editing, the list is not touched; only the handed-over object gets the new
                // values.
                if (!isEditing)
                    messages.add(position, message);

                // The file write runs off the main thread, and the screen finishes without waiting
                // for it.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        //store composers list to file
                        SdkUtils.writeObjectToFile(activity, "composers.obj",
                                storage.get("com.dalterio.sam.fakedirect.extra.composers", null));
                    }
                });

                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        saveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setClickable(false);
                // Both save controls run the same handler at most once; whichever is tapped second
                // finds the save already disabled.
                if (saveButton.isClickable()) saveButton.performClick();
            }
        });

    }

    /**
     * Opens a time picker and then a date picker, both seeded from the time field, and passes the
     * chosen values on to DateSetListener.
     */
    public static class DateTimePickClickListener implements View.OnClickListener {

        public final AddMFPT3Activity activity;
        public final SimpleDateFormat format;

        public DateTimePickClickListener(AddMFPT3Activity activity, SimpleDateFormat format) {
            this.activity = activity;
            this.format = format;
        }

        @Override
        public void onClick(View view) {
            Calendar c = Calendar.getInstance();

            try {
                // An empty or unparsable field throws here (requireNonNull covers a null parse
                // result), and the catch leaves c at the current time.
                c.setTime(Objects.requireNonNull(format.parse(activity.timeView.getText().toString())));
            } catch (Exception e) {
                e.printStackTrace();
            }

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            DatePickerDialog datePicker = new DatePickerDialog(activity.activity,
                    new DateSetListener(this, c), year, month, day);

            // false selects 12-hour mode to match the field's format.
            TimePickerDialog timePicker = new TimePickerDialog(activity.activity,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // the picked time is carried to the date picker through its tag
                            datePicker.getDatePicker().setTag(new int[]{selectedHour, selectedMinute});

                            // The date picker appears only after a time is set; cancelling the
                            // time picker leaves the field unchanged.
                            datePicker.show();
                        }
                    }, hourOfDay, minute, false);

            timePicker.show();
        }
    }

    /**
     * Merges the picked date with the hour and minute from the tag, checks the order against the
     * preceding message and writes the result to the time field.
     */
    public static class DateSetListener implements DatePickerDialog.OnDateSetListener {
        public final DateTimePickClickListener pickClickListener;
        public final Calendar calendar;

        public DateSetListener(DateTimePickClickListener pickClickListener, Calendar calendar) {
            this.pickClickListener = pickClickListener;
            this.calendar = calendar;
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // The tag is always set by this point, since this dialog is shown only from onTimeSet.
            int hour = ((int[]) datePicker.getTag())[0];
            int minute = ((int[]) datePicker.getTag())[1];
            // Seconds and milliseconds keep whatever c held, either from the parsed field or from
            // the current time.
            calendar.set(year, month, day, hour, minute);

            // Index of the message the pick must not precede: the last one by default, the one
            // before position when position is not negative, or the one before the edited message
            // when editing. Example: with five messages, adding at position 2 gives index 1,
            // editing the message at index 3 gives 2, and adding at position 0 gives -1, which
            // skips the check.
            int index = pickClickListener.activity.messages.size() - 1;
            if (pickClickListener.activity.messages.size() > 0) {
                if (pickClickListener.activity.position > -1) {
                    index = pickClickListener.activity.position - 1;
                }
                if (pickClickListener.activity.isEditing) {
                    index = pickClickListener.activity.messages.indexOf(pickClickListener.activity.message) - 1;
                }

                // Only the preceding message is checked; a time after the following message raises
                // no warning.
                if (index >= 0 &&
                        pickClickListener.activity.messages.get(index).toCalendar().after(calendar)) {
                    new AlertDialog.Builder(pickClickListener.activity.activity)
                            .setMessage("The selected time is before the previous message! " +
                                    "This will cause unpredictable behaviour" +
                                    "\n\n" +
                                    "Do you want to reselect the time?")
                            .setPositiveButton("Yes", new ReselectTimeListener(this))
                            .setNegativeButton("No", new DismissListener(this))
                            .show();
                }
            }

            // The field is updated even while the warning shows, so choosing No keeps the pick and
            // choosing Yes reopens the pickers seeded from it.
            DateTextFormatter.setFormattedText(calendar, pickClickListener.format, pickClickListener.activity.timeView);
        }
    }

    /**
     * Yes handler: clicks the time field again, restarting both pickers from the value just
     * written.
     */
    public static class ReselectTimeListener implements DialogInterface.OnClickListener {
        public final DateSetListener dateSetListener;

        public ReselectTimeListener(DateSetListener dateSetListener) {
            this.dateSetListener = dateSetListener;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dateSetListener.pickClickListener.activity.timeView.performClick();
        }
    }

    /**
     * No handler: closes the warning and keeps the time already written to the field.
     */
    public static class DismissListener implements DialogInterface.OnClickListener {

        public DismissListener(DateSetListener dateSetListener) {

        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }
}
