/*
 * Creates a new chat message or edits an existing one, using a list handed over through the shared
 * ValueStore, then writes the form back into the Message and closes with RESULT_OK. onCreate takes
 * the list, an optional message and an insertion position out of the store, fills the form when a
 * message was given, and wires the listeners. The image buttons check storage permissions with
 * Dexter, launch the cropper and record in imageTarget where onActivityResult should put the
 * cropped result. The time field is picked through a chain of static listeners:
 * PickDateTimeListener shows a time dialog and then a date dialog, DateSetListener combines the
 * two and warns when the time precedes the previous message, and ReselectTimeListener reruns the
 * pick. Saving inserts a new message at position in the shared list and writes the composers entry
 * to a file in the background.
 */
package com.dalterio.sam.fakedirect.ui;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import androidx.appcompat.app.AppCompatActivity;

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

import androidx.core.content.ContextCompat;

import sdk.util.SdkUtils;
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

public class AddMFPT5Activity extends AppCompatActivity {

    /**
     * Set to this in onCreate; the static nested listener classes reach the screen's context
     * through it.
     */
    public Activity activity;
    /**
     * Process-wide store shared with the launching screen; onCreate takes its inputs out of it and
     * the save handler reads the composers entry from it.
     */
    public ValueStore cache;
    public ImageView backButton;
    public ImageView saveActionView;
    public ImageView composerAvatarView;
    public ImageView selectAvatarButton;
    public ImageView messageImageView;
    public ImageView selectImageButton;
    public EditText timeInput;
    public TextView resetTimeView;
    public EditText messageInput;
    public EditText usernameInput;
    public Switch likableSwitch;
    public LinearLayout likeContainer;
    public Switch fpLikeSwitch;
    public Switch tpLikeSwitch;
    public Switch sentSwitch;
    public Switch seenSwitch;
    public Button saveButton;

    /**
     * The list handed over through the store; a saved new message is inserted into it in place.
     */
    public List<Message> messages;
    /**
     * True when the store held a message to edit; then save inserts nothing and the time field
     * keeps the message's own text.
     */
    public boolean isEditing;
    public Message message;
    /**
     * Index at which a new message is inserted; the default messages.size() appends. It also picks
     * the neighbouring message for the default time and for the order warning.
     */
    public int position;
    /**
     * Which view the next crop result goes to: 0 the avatar, 1 the message image, -1 none. It
     * holds 0 until a picker runs.
     */
    public int imageTarget;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only crop results are handled; a cancelled or failed crop leaves both images and
        // imageTarget as they were.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) { // crop image request
            if (resultCode == RESULT_OK) {
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                // The message image is sized to the crop rectangle, so a 400x300 crop loads at
                // 400x300 pixels.
                if (imageTarget == 1) {
                    Glide.with(activity)
                            .load(result.getUri())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true)
                            .override(result.getCropRect().width(), result.getCropRect().height())
                            .into(messageImageView);
                } else if (imageTarget == 0) {
                    // The avatar is decoded at 60dp square and circle-cropped, which matches the
                    // oval 1:1 crop the avatar button requests.
                    int dimen = SdkUtils.dpToPx(activity, 60f);
                    Glide.with(activity)
                            .load(result.getUri())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true)
                            .override(dimen, dimen)
                            .circleCrop()
                            .into(composerAvatarView);
                }
                // Cleared so the next result is routed only by a picker that sets it again.
                imageTarget = -1;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mfpt5);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity = this;
        cache = ValueStore.getInstance();
        SdkUtils.getSetting(activity,"com.dalterio.sam.fakedirect.setting.tour.apa","true").equals("true");
        // remove() takes the extras out of the store, so a later launch does not pick up this
        // screen's leftovers. Without the messages list the screen closes, because size() is called
        // on it below.
        messages = cache.remove("com.dalterio.sam.fakedirect.extra.messages", null);
        // Recreated after the hand-over was taken out, the screen closes as the chat does.
        if (messages == null) {
            finish();
            return;
        }
        message = cache.remove("com.dalterio.sam.fakedirect.extra.message", null);
        // With no position handed over this appends; for a five-message list the default is 5.
        position = cache.remove("com.dalterio.sam.fakedirect.extra.position",messages.size());

        backButton = findViewById(R.id.act_back);
        saveActionView = findViewById(R.id.act_save);
        composerAvatarView = findViewById(R.id.composer_avatar);
        selectAvatarButton = findViewById(R.id.select_avatar);
        messageImageView = findViewById(R.id.image);
        selectImageButton = findViewById(R.id.select_image);
        timeInput = findViewById(R.id.time);
        resetTimeView = findViewById(R.id.reset_time);
        messageInput = findViewById(R.id.message);
        usernameInput = findViewById(R.id.username);
        likableSwitch = findViewById(R.id.likable);
        likeContainer = findViewById(R.id.like_container);
        fpLikeSwitch = findViewById(R.id.fp_like);
        tpLikeSwitch = findViewById(R.id.tp_like);
        sentSwitch = findViewById(R.id.sent);
        seenSwitch = findViewById(R.id.seen);
        saveButton = findViewById(R.id.save);

        // A handed-over message means edit mode; the form is filled from it and the save handler
        // writes the form back into that same object.
        isEditing = message != null;
        if (isEditing) {
            message.messageComposerImage.loadIntoView(activity,composerAvatarView);
            message.messageImage.loadIntoView(activity,messageImageView);
            messageInput.setText(message.messageText);
            // Puts the cursor after the last character of the loaded text.
            messageInput.setSelection(message.messageText.length());
            usernameInput.setText(message.messageComposerUsername);
            timeInput.setText(message.messageTime);
            likableSwitch.setChecked(message.messageLikable);
            likeContainer.setVisibility(message.messageLikable ? View.VISIBLE : View.GONE);
            fpLikeSwitch.setChecked(message.messageFPLiked);
            tpLikeSwitch.setChecked(message.messageTPLiked);
            sentSwitch.setChecked(message.messageSent);
            seenSwitch.setChecked(message.messageSeen);
            seenSwitch.setVisibility(message.messageSent ? View.VISIBLE : View.GONE);
        } else {
            // A fresh message is added to the list only on save, so backing out leaves the list
            // untouched.
            message = new Message();
        }

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing has been written to the list or the message yet, because only the save
                // handler copies the form into them.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        selectAvatarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] permissions = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
                // Both storage permissions are checked first; the cropper is launched only when
                // all of them are granted.
                Dexter.withActivity(activity)
                        .withPermissions(permissions)
                        .withListener(new BaseMultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                super.onPermissionsChecked(report);
                                if (report.areAllPermissionsGranted()) {
                                    // Set before launching so onActivityResult routes the crop to
                                    // the avatar view.
                                    imageTarget = 0;
                                    CropImage.ActivityBuilder builder = CropImage.activity();
                                    builder.setGuidelines(CropImageView.Guidelines.ON);
                                    builder.setCropShape(CropImageView.CropShape.OVAL);
                                    builder.setAspectRatio(1,1);
                                    builder.setFixAspectRatio(true);
                                    builder.setActivityMenuIconColor(ContextCompat.getColor(activity,R.color.blue_400));
                                    // Started with this activity, so the result comes back through
                                    // onActivityResult here.
                                    builder.start(activity);
                                } else {
                                    androidx.appcompat.app.AlertDialog.Builder builder =
                                            new androidx.appcompat.app.AlertDialog.Builder(activity);
                                    builder.setTitle("Permission Denied!");
                                    builder.setMessage("To choose an image you need to provide storage permission.");
                                    builder.setCancelable(true);
                                    builder.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            // Re-running the click runs the permission check
                                            // again, which may prompt the user or show this dialog
                                            // once more.
                                            selectAvatarButton.performClick();
                                        }
                                    });
                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }
                            }
                        })
                        .check();
            }
        });
        selectImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] permissions = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
                Dexter.withActivity(activity)
                        .withPermissions(permissions)
                        .withListener(new BaseMultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                super.onPermissionsChecked(report);
                                if (report.areAllPermissionsGranted()) {
                                    // 1 sends the crop result to the message image; unlike the
                                    // avatar crop, no shape or aspect ratio is fixed.
                                    imageTarget = 1;
                                    CropImage.ActivityBuilder builder = CropImage.activity();
                                    builder.setGuidelines(CropImageView.Guidelines.ON);
                                    builder.setActivityMenuIconColor(ContextCompat.getColor(activity,R.color.blue_400));
                                    builder.start(activity);
                                } else {
                                    androidx.appcompat.app.AlertDialog.Builder builder =
                                            new androidx.appcompat.app.AlertDialog.Builder(activity);
                                    builder.setTitle("Permission Denied!");
                                    builder.setMessage("To choose an image you need to provide storage permission.");
                                    builder.setCancelable(true);
                                    builder.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            // Repeats the whole permission check and, if it
                                            // passes, opens the cropper.
                                            selectImageButton.performClick();
                                        }
                                    });
                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }
                            }
                        })
                        .check();
            }
        });
        messageInput.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is on the message field, the view two levels up is told not to
                // take over the gesture, so dragging stays inside the field; the block is lifted
                // on ACTION_UP.
                v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false lets the EditText still handle the touch itself for focus,
                // cursor and selection.
                return false;
            }
        });

        // hh with the a marker gives a 12-hour clock; PickDateTimeListener parses the field back
        // with this same format, so filling and parsing must stay in step.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd - hh:mm a", Locale.getDefault());
        if (!isEditing) {
            Calendar calendar = Calendar.getInstance();
            // A new message defaults to the time of the message it will be inserted in front of:
            // position 2 in a five-message list takes the time of messages[2], while the default
            // position 5 is out of range and the current time is used.
            if (position > -1 && position < messages.size()) calendar = messages.get(position).toCalendar();
            DateTextFormatter.setFormattedText(calendar, format, timeInput);
        }
        timeInput.setOnClickListener(new PickDateTimeListener(this, format));
        resetTimeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field saves an empty messageTime, and the next pick starts from the
                // current time because parsing the empty text fails.
                timeInput.setText("");
            }
        });
        likableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only showing the like options is animated; hiding them is instant.
                if (isChecked) TransitionManager.beginDelayedTransition((ViewGroup) likableSwitch.getParent());
                // Turning likable off clears both likes so a non-likable message saves none;
                // turning it on leaves them as they are.
                fpLikeSwitch.setChecked(isChecked && fpLikeSwitch.isChecked());
                // Unchecking tpLikeSwitch here also runs its own listener, which disables
                // fpLikeSwitch.
                tpLikeSwitch.setChecked(isChecked && tpLikeSwitch.isChecked());
                likeContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // Sets the starting enabled state from the value loaded above, because tpLikeSwitch's
        // listener is attached only afterwards and did not run for that load.
        fpLikeSwitch.setEnabled(tpLikeSwitch.isChecked());
        tpLikeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // fpLikeSwitch can be on only while tpLikeSwitch is; turning tp off both disables
                // and clears it.
                fpLikeSwitch.setEnabled(isChecked);
                fpLikeSwitch.setChecked(fpLikeSwitch.isChecked() && isChecked);
            }
        });
        sentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) TransitionManager.beginDelayedTransition((ViewGroup) sentSwitch.getParent());
                // Seen depends on sent: unsending clears and hides the seen switch, so no message
                // is saved as seen but not sent.
                seenSwitch.setChecked(isChecked && seenSwitch.isChecked());
                seenSwitch.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second save from a repeated tap or from saveActionView.
                v.setClickable(false);
                message.messageType = 9;
                // The current drawables of the views are stored, so an image cropped here or one
                // loaded from the edited message is what gets saved.
                message.messageComposerImage.saveDrawable(activity,composerAvatarView.getDrawable());
                message.messageImage.saveDrawable(activity,messageImageView.getDrawable());
                message.messageText = messageInput.getText().toString();
                message.messageComposerUsername = usernameInput.getText().toString();
                message.messageTime = timeInput.getText().toString();
                message.messageLikable = likableSwitch.isChecked();
                message.messageFPLiked = fpLikeSwitch.isChecked();
                message.messageTPLiked = tpLikeSwitch.isChecked();
                message.messageSent = sentSwitch.isChecked();
                message.messageSeen = seenSwitch.isChecked();
                // Only new messages are inserted; at position 2, the messages that were at index 2
                // and later each move one index further.
                if (!isEditing) messages.add(position,message);
                // The composers entry is written to composers.obj on a background thread so the
                // click does not wait on file I/O; it is read with get(), so it stays in the
                // store.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        SdkUtils.writeObjectToFile(activity,"composers.obj",cache.get("com.dalterio.sam.fakedirect.extra.composers", null));
                    }
                });
                // The result is set before finish so the caller receives RESULT_OK; the background
                // write may still be running when the screen closes.
                setResult(RESULT_OK);
                finish();
            }
        });
        saveActionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The isClickable() check stops a second save, because performClick would still
                // run the listener of a view an earlier save made unclickable.
                v.setClickable(false);
                if (saveButton.isClickable()) saveButton.performClick();
            }
        });
    }

    /**
     * Opens a time dialog and then a date dialog for the time field, starting from the field's
     * current value.
     */
    public static class PickDateTimeListener implements View.OnClickListener {

        public final AddMFPT5Activity activity;
        /**
         * The format onCreate uses to fill timeInput; parsing with any other pattern would fail
         * and fall back to the current time.
         */
        public final SimpleDateFormat format;

        public PickDateTimeListener(AddMFPT5Activity activity, SimpleDateFormat format) {
            this.activity = activity;
            this.format = format;
        }

        @Override
        public void onClick(View view) {
            // Falls back to the current time when the field does not parse, for example after
            // reset leaves it empty; parse then throws and the exception is only logged.
            final Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(Objects.requireNonNull((format.parse(activity.timeInput.getText().toString()))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // HOUR_OF_DAY runs 0 to 23, the range TimePickerDialog takes even though it shows a
            // 12-hour clock (last argument false).
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            final DatePickerDialog dialog = new DatePickerDialog(activity.activity, new DateSetListener(this, calendar), year, month, day);
            // The time is picked first; its callback stores the hour and minute as the date
            // picker's tag and only then shows the date dialog, so DateSetListener finds the tag
            // set.
            TimePickerDialog timePickerDialog = new TimePickerDialog(activity.activity, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    dialog.getDatePicker().setTag(new int[]{selectedHour, selectedMinute});
                    dialog.show();
                }
            }, hour, minute, false);
            timePickerDialog.show();
        }
    }

    /**
     * Merges the picked date with the hour and minute kept in the date picker's tag, warns about
     * out-of-order times and writes the result to the time field.
     */
    public static class DateSetListener implements DatePickerDialog.OnDateSetListener {

        public final PickDateTimeListener pickListener;
        /**
         * The same Calendar that PickDateTimeListener seeded; fields onDateSet does not set, such
         * as seconds, keep the seeded value.
         */
        public final Calendar calendar;

        public DateSetListener(PickDateTimeListener pickListener, Calendar calendar) {
            this.pickListener = pickListener;
            this.calendar = calendar;
        }

        @Override
        public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
            int selectedHour = ((int[]) datePicker.getTag())[0];
            int selectedMinute = ((int[]) datePicker.getTag())[1];
            // Month is zero-based in both DatePicker and Calendar, so it passes through unchanged.
            calendar.set(selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute);
            // warn when the picked time is earlier than the previous message
            if (pickListener.activity.messages.size() > 0) {
                // The previous message is the last one by default, the one before the insertion
                // position when one is set, and in edit mode the one before the edited message;
                // position 3 gives 2, and editing the first message gives -1, which skips the
                // check.
                int previousIndex = pickListener.activity.messages.size() - 1;
                if (pickListener.activity.position > -1) previousIndex = pickListener.activity.position - 1;
                // If the edited message is not in the list, indexOf returns -1, the index becomes
                // -2 and no warning is shown.
                if (pickListener.activity.isEditing)
                    previousIndex = pickListener.activity.messages.indexOf(pickListener.activity.message) - 1;
                // after() is strict, so a time equal to the previous message's does not warn.
                if (previousIndex >= 0 && pickListener.activity.messages.get(previousIndex).toCalendar().after(calendar)) {
                    new AlertDialog.Builder(pickListener.activity.activity)
                            .setMessage("The selected time is before the previous message! This will cause unpredictable behaviour\n\nDo you want to reselect the time?")
                            .setPositiveButton("Yes", new ReselectTimeListener(this))
                            .setNegativeButton("No", new DismissListener(this))
                            .show();
                }
            }
            // The field is updated even while the warning is open, since show() does not block; No
            // keeps this time and Yes reopens the pickers seeded from it.
            DateTextFormatter.setFormattedText(calendar, pickListener.format, pickListener.activity.timeInput);
        }
    }

    /**
     * Yes on the warning: clicking the time field restarts the time-then-date pick from the value
     * just written.
     */
    public static class ReselectTimeListener implements DialogInterface.OnClickListener {

        public final DateSetListener dateListener;

        public ReselectTimeListener(DateSetListener dateListener) {
            this.dateListener = dateListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dateListener.pickListener.activity.timeInput.performClick();
        }
    }

    public static class DismissListener implements DialogInterface.OnClickListener {

        public DismissListener(DateSetListener dateListener) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the warning and keeps the time already written to the field.
            dialog.dismiss();
        }
    }
}
