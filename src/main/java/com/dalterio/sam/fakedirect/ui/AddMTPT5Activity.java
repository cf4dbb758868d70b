/*
 * Screen for creating a new chat message or editing an existing one: avatar, image, text,
 * username, time, like switches and seen switch. Its inputs come once through the shared
 * ValueStore (the message list, an optional message to edit and an insertion index), and each is
 * removed as it is read. Image picks pass a storage-permission check, then the crop screen; the
 * result comes back in onActivityResult and imageTarget picks the view it goes to. The time field
 * chains a time picker into a date picker through the nested listener classes. Saving copies every
 * view into the message, inserts it when new, writes the composers value to a file in the
 * background and finishes with RESULT_OK.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import sdk.util.SdkUtils;
import app.store.ValueStore;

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

public class AddMTPT5Activity extends AppCompatActivity {
    /**
     * Always this activity; the lambdas and the static nested listener classes reach the context
     * and the views through it.
     */
    public Activity activity;
    public ValueStore storage;
    public ImageView composerAvatarView, messageImageView, backButton, saveIcon, selectAvatarButton, selectImageButton;
    public EditText usernameInput, messageInput, timeInput;
    public TextView resetTimeView;
    public Switch seenSwitch, likableSwitch, fpLikeSwitch, tpLikeSwitch;
    public LinearLayout likeContainer;
    public Button saveButton;
    /**
     * List the message is inserted into when new; it is also searched to find the message before
     * the edited or inserted one.
     */
    public List<Message> messageList;
    public Message message;
    /**
     * Index the new message is inserted at. It defaults to the list size, so with no index handed
     * over the message is appended at the end.
     */
    public int position;
    /**
     * True when a message was handed over. Then that object is updated in place and never inserted
     * again.
     */
    public boolean editing;
    // Where the cropped image goes: 0 composer avatar, 1 message image, -1 none
    public int imageTarget;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mtpt5);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activity = this;
        storage = ValueStore.getInstance();

        SdkUtils.getSetting(activity, "com.dalterio.sam.fakedirect.setting.tour.apa", "true").equals("true");

        messageList = storage.remove("com.dalterio.sam.fakedirect.extra.messages", null);
        // Recreated after the hand-over was taken out, the screen closes as the chat does.
        if (messageList == null) {
            finish();
            return;
        }
        message = storage.remove("com.dalterio.sam.fakedirect.extra.message", null);
        position = storage.remove("com.dalterio.sam.fakedirect.extra.position", messageList.size());

        backButton = findViewById(R.id.act_back);
        saveIcon = findViewById(R.id.act_save);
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
        seenSwitch = findViewById(R.id.seen);
        saveButton = findViewById(R.id.save);


        editing = message != null;
        if (editing) {
            message.messageComposerImage.loadIntoView(activity, composerAvatarView);
            message.messageImage.loadIntoView(activity, messageImageView);
            messageInput.setText(message.messageText);
            // Puts the cursor after the existing text instead of at the start.
            messageInput.setSelection(message.messageText.length());
            usernameInput.setText(message.messageComposerUsername);
            timeInput.setText(message.messageTime);
            likableSwitch.setChecked(message.messageLikable);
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

        selectAvatarButton.setOnClickListener(v -> {
            String[] permissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            Dexter.withActivity(activity).withPermissions(permissions)
                    .withListener(new BaseMultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            super.onPermissionsChecked(report);
                            if (report.areAllPermissionsGranted()) {
                                // Recorded before the crop screen starts, so onActivityResult
                                // knows the result belongs to the composer avatar.
                                imageTarget = 0;
                                CropImage.ActivityBuilder builder = CropImage.activity();
                                builder.setGuidelines(CropImageView.Guidelines.ON);
                                // The avatar crop is locked to a 1:1 oval, while the message image
                                // crop further down has no shape or ratio limit.
                                builder.setCropShape(CropImageView.CropShape.OVAL);
                                builder.setAspectRatio(1, 1);
                                builder.setFixAspectRatio(true);
                                builder.setActivityMenuIconColor(ContextCompat.getColor(activity, R.color.blue_400));
                                builder.start(activity);
                            } else {
                                androidx.appcompat.app.AlertDialog.Builder dialog =
                                        new androidx.appcompat.app.AlertDialog.Builder(activity);
                                dialog.setTitle("Permission Denied!");
                                dialog.setMessage("To choose an image you need to provide storage permission.");
                                dialog.setCancelable(true);
                                // Try again re-runs this same click handler, so permissions are
                                // requested and checked again from the start.
                                dialog.setPositiveButton("Try again", (shownDialog, which) -> {
                                    shownDialog.dismiss();
                                    selectAvatarButton.performClick();
                                });
                                dialog.setNegativeButton("Cancel", (shownDialog, which) -> shownDialog.dismiss());
                                dialog.show();
                            }
                        }
                    }).check();
        });

        selectImageButton.setOnClickListener(v -> {
            String[] permissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            Dexter.withActivity(activity).withPermissions(permissions)
                    .withListener(new BaseMultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            super.onPermissionsChecked(report);
                            if (report.areAllPermissionsGranted()) {
                                // Marks the crop result for the message image view.
                                imageTarget = 1;
                                CropImage.ActivityBuilder builder = CropImage.activity();
                                builder.setGuidelines(CropImageView.Guidelines.ON);
                                builder.setActivityMenuIconColor(ContextCompat.getColor(activity, R.color.blue_400));
                                builder.start(activity);
                            } else {
                                androidx.appcompat.app.AlertDialog.Builder dialog =
                                        new androidx.appcompat.app.AlertDialog.Builder(activity);
                                dialog.setTitle("Permission Denied!");
                                dialog.setMessage("To choose an image you need to provide storage permission.");
                                dialog.setCancelable(true);
                                dialog.setPositiveButton("Try again", (shownDialog, which) -> {
                                    shownDialog.dismiss();
                                    selectImageButton.performClick();
                                });
                                dialog.setNegativeButton("Cancel", (shownDialog, which) -> shownDialog.dismiss());
                                dialog.show();
                            }
                        }
                    }).check();
        });


        // While a finger is on the message field, the field's grandparent is told not to intercept
        // the gesture, so scrolling inside the text is not taken over. The block is lifted on
        // ACTION_UP, and returning false still lets the EditText handle the event normally.
        messageInput.setOnTouchListener((v, event) -> {
            v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.getParent().getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });

        // hh with a gives a 12-hour clock plus an AM/PM marker, so 15:05 is shown as 03:05 with
        // the PM marker. The same format object is passed to the picker listener, which parses the
        // text and writes it back in this pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd - hh:mm a", Locale.getDefault());
        if (!editing) {
            Calendar calendar = Calendar.getInstance();
            // For a new message inserted before an existing one, the default time is that
            // message's time, which it will directly precede. When appending, or when the index is
            // out of range, the current time is used.
            if (position > -1 && position < messageList.size())
                calendar = messageList.get(position).toCalendar();
            timeInput.setText(format.format(calendar.getTime()));
        }
        timeInput.setOnClickListener(new DateTimePickerListener(this, format));
        // Clearing the text makes the next picker parse fail, so the pickers then start from the
        // current time.
        resetTimeView.setOnClickListener(v -> timeInput.setText(""));


        likableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The transition is animated only when the like rows appear; hiding them is immediate.
            if (isChecked) TransitionManager.beginDelayedTransition((ViewGroup) likableSwitch.getParent());
            // Unchecking likable also clears both like switches, so no like survives on a message
            // that cannot be liked. Checking it leaves their states as they were.
            fpLikeSwitch.setChecked(isChecked && fpLikeSwitch.isChecked());
            tpLikeSwitch.setChecked(isChecked && tpLikeSwitch.isChecked());
            likeContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });


        // Runs after edit mode has loaded the switch values, so the second like starts enabled
        // only when the first is on.
        tpLikeSwitch.setEnabled(fpLikeSwitch.isChecked());
        fpLikeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            tpLikeSwitch.setEnabled(isChecked);
            // Turning the first like off also clears the second.
            tpLikeSwitch.setChecked(tpLikeSwitch.isChecked() && isChecked);
        });


        saveButton.setOnClickListener(v -> {
            // Disabling the button first means a second tap cannot add the same message to the
            // list twice.
            v.setClickable(false);
            message.messageType = 10;
            // Image fields are saved from whatever drawables the views hold now, whether loaded
            // from the edited message or set by a crop.
            message.messageComposerImage.saveDrawable(activity, composerAvatarView.getDrawable());
            message.messageImage.saveDrawable(activity, messageImageView.getDrawable());
            message.messageText = messageInput.getText().toString();
            message.messageComposerUsername = usernameInput.getText().toString();
            message.messageTime = timeInput.getText().toString();
            message.messageLikable = likableSwitch.isChecked();
            message.messageFPLiked = fpLikeSwitch.isChecked();
            message.messageTPLiked = tpLikeSwitch.isChecked();
            message.messageSent = true;
            message.messageSeen = seenSwitch.isChecked();

            if (!editing) {
                // Inserting at the index shifts the message that held it, and all later ones, one
                // place back.
                messageList.add(position, message);
            }

            // Writes the ValueStore's composers value to composers.obj on a background thread, so
            // the file write does not run on the UI thread.
            AsyncTask.execute(() -> SdkUtils.writeObjectToFile(activity, "composers.obj", storage.get("com.dalterio.sam.fakedirect.extra.composers", null)));

            setResult(Activity.RESULT_OK);
            finish();
        });

        saveIcon.setOnClickListener(v -> {
            // The icon disables itself and forwards to the save button only while that button is
            // still clickable, so icon and button together still save just once.
            v.setClickable(false);
            if (saveButton.isClickable()) saveButton.performClick();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed crop leaves both views and imageTarget as they were.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (imageTarget == 1) {
                    // The message image is decoded at the crop rectangle's own pixel size, so a
                    // 300 by 200 crop is loaded as 300 by 200.
                    Glide.with(activity)
                            .load(result.getUri())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true)
                            .override(result.getCropRect().width(), result.getCropRect().height())
                            .into(messageImageView);
                } else if (imageTarget == 0) {
                    // The avatar is always scaled to a 60 dp square and circle-cropped, whatever
                    // size was cropped.
                    int size = SdkUtils.dpToPx(activity, 60.0F);
                    Glide.with(activity)
                            .load(result.getUri())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true)
                            .override(size, size)
                            .circleCrop()
                            .into(composerAvatarView);
                }
                // Reset so that a later result is not sent to a view unless a pick sets the target
                // again.
                imageTarget = -1;
            }
        }
    }

    /**
     * Click handler for the time field. It starts from the current text, opens a time picker, and
     * only after a time is chosen opens the date picker.
     */
    public static class DateTimePickerListener implements View.OnClickListener {
        public final AddMTPT5Activity activity;
        public final SimpleDateFormat format;

        public DateTimePickerListener(AddMTPT5Activity activity, SimpleDateFormat format) {
            this.activity = activity;
            this.format = format;
        }

        @Override
        public void onClick(View v) {
            Calendar calendar = Calendar.getInstance();
            // When the text is empty or does not match the format, the exception is printed and
            // the calendar keeps the current time, so the pickers open on now.
            try {
                calendar.setTime(Objects.requireNonNull(format.parse(activity.timeInput.getText().toString())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // HOUR_OF_DAY is 0–23 and matches what TimePickerDialog expects, even though that
            // dialog is set to a 12-hour display.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            DatePickerDialog datePickerDialog = new DatePickerDialog(activity.activity, new DateSetListener(this, calendar), year, month, day);
            // The time is picked first and handed to the date picker through its tag
            TimePickerDialog timePickerDialog = new TimePickerDialog(activity.activity, (view, hourOfDay, minuteOfHour) -> {
                // The date picker is shown only from here, so the tag it reads in onDateSet has
                // always been set first.
                datePickerDialog.getDatePicker().setTag(new int[]{hourOfDay, minuteOfHour});
                datePickerDialog.show();
            }, hour, minute, false);
            timePickerDialog.show();
        }
    }

    /**
     * Combines the chosen date with the hour and minute stored in the picker tag, warns if the
     * result comes before the previous message, and writes it to the time field.
     */
    public static class DateSetListener implements DatePickerDialog.OnDateSetListener {
        public final DateTimePickerListener dateTimePickerListener;
        public final Calendar calendar;

        public DateSetListener(DateTimePickerListener dateTimePickerListener, Calendar calendar) {
            this.dateTimePickerListener = dateTimePickerListener;
            this.calendar = calendar;
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            int hourOfDay = ((int[]) datePicker.getTag())[0];
            int minute = ((int[]) datePicker.getTag())[1];

            calendar.set(year, month, dayOfMonth, hourOfDay, minute);

            if (dateTimePickerListener.activity.messageList.size() > 0) {
                // The previous message is chosen in this order: the last in the list when
                // appending; otherwise the one just before the insertion index; and, when editing,
                // the one before the edited message. For example, with three messages and the
                // default index 3, pos is 2, which is the last message. An edited first message
                // gives -1, and no check is made.
                int pos = dateTimePickerListener.activity.messageList.size() - 1;
                if (dateTimePickerListener.activity.position > -1) {
                    pos = dateTimePickerListener.activity.position - 1;
                }
                if (dateTimePickerListener.activity.editing) {
                    pos = dateTimePickerListener.activity.messageList.indexOf(dateTimePickerListener.activity.message) - 1;
                }
                // The check is only against that one earlier message; later messages are never
                // compared.
                if (pos >= 0 && dateTimePickerListener.activity.messageList.get(pos).toCalendar().after(calendar)) {
                    new AlertDialog.Builder(dateTimePickerListener.activity.activity)
                            .setMessage("The selected time is before the previous message! This will cause unpredictable behaviour\n\nDo you want to reselect the time?")
                            .setPositiveButton("Yes", new YesButtonListener(this))
                            .setNegativeButton("No", new NoButtonListener(this))
                            .show();
                }
            }

            // Runs straight away, since the warning dialog does not block. So the chosen time is
            // already in the field whichever button is pressed.
            dateTimePickerListener.activity.timeInput.setText(dateTimePickerListener.format.format(calendar.getTime()));
        }
    }

    /**
     * Yes re-runs the time field's click, so the pickers reopen starting from the time just
     * written.
     */
    public static class YesButtonListener implements DialogInterface.OnClickListener {

        public final DateSetListener dateSetListener;

        public YesButtonListener(DateSetListener dateSetListener) {
            this.dateSetListener = dateSetListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dateSetListener.dateTimePickerListener.activity.timeInput.performClick();
        }
    }

    /**
     * No only closes the dialog and keeps the time already written to the field.
     */
    public static class NoButtonListener implements DialogInterface.OnClickListener {

        public NoButtonListener(DateSetListener dateSetListener) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
