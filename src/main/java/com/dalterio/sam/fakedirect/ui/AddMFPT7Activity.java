/*
 * Creates or edits one chat message in a list handed over through the shared ValueStore. onCreate
 * takes the list, the message being edited and an insert position out of the store, fills the form
 * from that message or a new one, and wires switches whose states depend on each other. Images are
 * picked through a permission check and the crop activity, and onActivityResult loads the crop
 * into the avatar or picture view chosen by pickTarget. A time chosen with a time dialog, then a
 * date dialog, is checked against the previous message. Saving copies the form into the message,
 * inserts a new one at position, and finishes with RESULT_OK.
 */
package com.dalterio.sam.fakedirect.ui;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.store.ValueStore;
import sdk.util.SdkUtils;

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

public class AddMFPT7Activity extends AppCompatActivity {

  /**
   * True when a message was handed over; the form then changes that object in place, and save does
   * not insert it again.
   */
  public boolean editing;
  public List<Message> messages;
  public Activity activity;
  public ValueStore cache;
  public Message message;
  /**
   * Index where a new message is inserted; with 4 messages and no position given it is 4, so the
   * message is appended.
   */
  public int position;
  public ImageView composerAvatarView, imageView, selectAvatarView,
      selectImageView, backButton, saveAction;
  public EditText messageInput, usernameInput, timeField;
  public TextView resetTimeView;
  public Button saveButton;
  public Switch likableSwitch, fpLikeSwitch, tpLikeSwitch, sentSwitch, seenSwitch;
  public LinearLayout likeContainer;
  private final int PICK_CROP = CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE;
  /**
   * Which view the next crop result fills: 0 for the composer avatar, 1 for the message image, -1
   * once a result has been used. It is set just before the crop activity starts.
   */
  public int pickTarget;

  /**
   * Only successful crop results are handled, so a cancelled crop leaves pickTarget as it was. The
   * picture is loaded at the crop rectangle's size, so a 300 by 200 crop loads at 300 by 200. The
   * avatar is forced into a 60 dp square and cut to a circle.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == PICK_CROP) {
      if (resultCode == RESULT_OK) {
        CropImageView.CropResult result = CropImage.getActivityResult(data);
        if (pickTarget == 1) {
          Glide.with(activity).load(result.getUri()).diskCacheStrategy(DiskCacheStrategy.ALL)
              .skipMemoryCache(true).override(result.getCropRect().width(), result.getCropRect().height()).into(imageView);
        } else if (pickTarget == 0) {
          int px = SdkUtils.dpToPx(activity, 60.0F);
          Glide.with(activity).load(result.getUri()).diskCacheStrategy(DiskCacheStrategy.ALL)
              .skipMemoryCache(true).override(px, px).circleCrop().into(composerAvatarView);
        }
        // With -1 neither branch matches, so a later result without a new pick fills no view.
        pickTarget = -1;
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

    SdkUtils.getSetting(activity, "com.dalterio.sam.fakedirect.setting.tour.apa", "true").equals("true");

    // remove() takes the extras out of the store, so they are read only once. Without messages the
    // screen closes, because size() is called on it below.
    messages = cache.remove("com.dalterio.sam.fakedirect.extra.messages", null);
    // Recreated after the hand-over was taken out, the screen closes as the chat does.
    if (messages == null) {
      finish();
      return;
    }
    message = cache.remove("com.dalterio.sam.fakedirect.extra.message", null);
    // Falls back to the list size, so a new message goes to the end.
    position = cache.remove("com.dalterio.sam.fakedirect.extra.position", messages.size());

    backButton = findViewById(R.id.act_back);
    saveAction = findViewById(R.id.act_save);

    composerAvatarView = findViewById(R.id.composer_avatar);
    selectAvatarView = findViewById(R.id.select_avatar);
    imageView = findViewById(R.id.image);
    selectImageView = findViewById(R.id.select_image);
    timeField = findViewById(R.id.time);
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

    // A null message means adding; an empty Message is made then, so the save handler can fill it
    // either way.
    editing = message != null;
    if (editing) {
      message.messageComposerImage.loadIntoView(activity, composerAvatarView);
      message.messageImage.loadIntoView(activity, imageView);
      messageInput.setText(message.messageText);
      // Puts the cursor after the existing text.
      messageInput.setSelection(message.messageText.length());
      usernameInput.setText(message.messageComposerUsername);
      timeField.setText(message.messageTime);
      // These switches are set before their listeners are attached below, so no listener runs
      // here, and the like container and seen switch are shown or hidden by hand.
      likableSwitch.setChecked(message.messageLikable);
      likeContainer.setVisibility(!message.messageLikable ? View.GONE : View.VISIBLE);
      fpLikeSwitch.setChecked(message.messageFPLiked);
      tpLikeSwitch.setChecked(message.messageTPLiked);
      sentSwitch.setChecked(message.messageSent);
      seenSwitch.setChecked(message.messageSeen);
      seenSwitch.setVisibility(message.messageSent ? View.VISIBLE : View.GONE);
    } else {
      message = new Message();
    }

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Nothing is written to the message before save, so going back leaves the list as it was.
        setResult(Activity.RESULT_CANCELED);
        finish();
      }
    });
    selectAvatarView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both storage permissions must be granted before the crop activity opens. Otherwise a
        // dialog's retry clicks this same view, which runs the check again.
        String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Dexter.withActivity(activity)
            .withPermissions(permissions).withListener(new BaseMultiplePermissionsListener() {
              @Override
              public void onPermissionsChecked(MultiplePermissionsReport report) {
                super.onPermissionsChecked(report);
                if (report.areAllPermissionsGranted()) {
                  pickTarget = 0;
                  CropImage.ActivityBuilder builder = CropImage.activity();
                  builder.setGuidelines(CropImageView.Guidelines.ON);
                  // Avatar crops are fixed to a 1:1 oval, matching the circle crop used when the
                  // result is loaded.
                  builder.setCropShape(CropImageView.CropShape.OVAL);
                  builder.setAspectRatio(1, 1);
                  builder.setFixAspectRatio(true);
                  builder.setActivityMenuIconColor(ContextCompat.getColor(activity, R.color.blue_400));
                  builder.start(activity);
                }
                else {
                  androidx.appcompat.app.AlertDialog.Builder dialogBuilder =
                          new androidx.appcompat.app.AlertDialog.Builder(activity);
                  dialogBuilder.setTitle("Permission Denied!");
                  dialogBuilder.setMessage("To choose an image you need to provide storage permission.");
                  dialogBuilder.setCancelable(true);
                  dialogBuilder.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                      selectAvatarView.performClick();
                    }
                  });
                  dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  });
                  dialogBuilder.show();
                }
              }
            }).check();
      }
    });
    selectImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Dexter.withActivity(activity)
            .withPermissions(permissions).withListener(new BaseMultiplePermissionsListener() {
              @Override
              public void onPermissionsChecked(MultiplePermissionsReport report) {
                super.onPermissionsChecked(report);
                if (report.areAllPermissionsGranted()) {
                  // The message image has no fixed ratio; its loaded size follows the crop
                  // rectangle.
                  pickTarget = 1;
                  CropImage.ActivityBuilder builder = CropImage.activity();
                  builder.setGuidelines(CropImageView.Guidelines.ON);
                  builder.setActivityMenuIconColor(ContextCompat.getColor(activity, R.color.blue_400));
                  builder.start(activity);
                }
                else {
                  androidx.appcompat.app.AlertDialog.Builder dialogBuilder =
                          new androidx.appcompat.app.AlertDialog.Builder(activity);
                  dialogBuilder.setTitle("Permission Denied!");
                  dialogBuilder.setMessage("To choose an image you need to provide storage permission.");
                  dialogBuilder.setCancelable(true);
                  dialogBuilder.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                      selectImageView.performClick();
                    }
                  });
                  dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  });
                  dialogBuilder.show();
                }
              }
            }).check();
      }
    });

    messageInput.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Stops the view two levels up from taking over the gesture while a finger is on the
        // input, so drags move within the text; ACTION_UP hands touch handling back. Returning
        // false lets the EditText still handle the event.
        v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_UP:
          v.getParent().getParent().requestDisallowInterceptTouchEvent(false);
          break;
        }
        return false;
      }
    });
    // 12-hour pattern with AM/PM. The same object writes the field here and in DateSetListener and
    // parses it in DateTimeClickListener, so all of them stay in step.
    final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd - hh:mm a", Locale.getDefault());

    if (!editing) {
      // A new message takes the time of the message now at position, which it will be inserted
      // before. Adding at position 2 in a list of 5 copies message 2's time; appending uses the
      // current time.
      Calendar now = Calendar.getInstance();
      if (position > -1 && position < messages.size()) {
        now = messages.get(position).toCalendar();
      }
      timeField.setText(format.format(now.getTime()));
    }

    timeField.setOnClickListener(new DateTimeClickListener(this, format));

    resetTimeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // An empty field saves an empty messageTime, and the picker then opens at the current time
        // because the parse fails.
        timeField.setText("");
      }
    });

    likableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
          // The layout change is animated only when the like switches appear.
          TransitionManager.beginDelayedTransition((ViewGroup) likableSwitch.getParent());
        }
        // Turning likable off clears both like switches; turning it on keeps their state.
        fpLikeSwitch.setChecked(isChecked && fpLikeSwitch.isChecked());
        tpLikeSwitch.setChecked(isChecked && tpLikeSwitch.isChecked());
        likeContainer.setVisibility(!isChecked ? View.GONE : View.VISIBLE);
      }
    });

    // fp like can be set only while tp like is on. This line sets that once for the loaded state;
    // after that the listener keeps it, and unchecking tp also clears fp.
    fpLikeSwitch.setEnabled(tpLikeSwitch.isChecked());
    tpLikeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        fpLikeSwitch.setEnabled(isChecked);
        fpLikeSwitch.setChecked(fpLikeSwitch.isChecked() && isChecked);
      }
    });

    sentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
          TransitionManager.beginDelayedTransition((ViewGroup) sentSwitch.getParent());
        }
        // Seen can be on only while sent is; unchecking sent clears it and hides it.
        seenSwitch.setChecked(isChecked && seenSwitch.isChecked());
        seenSwitch.setVisibility(!isChecked ? View.GONE : View.VISIBLE);
      }
    });

    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Blocks repeat clicks. saveAction checks this flag, so the toolbar save and this button
        // never both save.
        v.setClickable(false);
        message.messageType = 13;

        message.messageComposerImage.saveDrawable(activity, composerAvatarView.getDrawable());
        message.messageImage.saveDrawable(activity, imageView.getDrawable());
        message.messageText = messageInput.getText().toString();
        message.messageComposerUsername = usernameInput.getText().toString();
        message.messageTime = timeField.getText().toString();
        message.messageLikable = likableSwitch.isChecked();
        message.messageFPLiked = fpLikeSwitch.isChecked();
        message.messageTPLiked = tpLikeSwitch.isChecked();
        message.messageSent = sentSwitch.isChecked();
        message.messageSeen = seenSwitch.isChecked();
        // An edited message is already in the list and was changed in place above. Only a new one
        // is inserted, moving later messages up by one index.
        if (!editing) {
          messages.add(position, message);
        }
        // The composers entry is read from the store, not removed, and written to composers.obj
        // off the main thread. The activity finishes without waiting for the write.
        AsyncTask.execute(new Runnable() {
          @Override
          public void run() {
            SdkUtils.writeObjectToFile(activity, "composers.obj",
                cache.get("com.dalterio.sam.fakedirect.extra.composers", null));
          }
        });
        // The result carries no Intent. The changes live in the list object that was taken from
        // the store.
        setResult(Activity.RESULT_OK);
        finish();
      }
    });
    saveAction.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        v.setClickable(false);
        // Forwards to the save button unless it has already run.
        if (saveButton.isClickable()) saveButton.performClick();
      }
    });
  }

  /**
   * Opens a time dialog and then a date dialog, both starting from the time in the field, or from
   * now when the field does not parse. The hour and minute picked first are stored as the date
   * picker's tag. DateSetListener reads them there once the date is set.
   */
  public static class DateTimeClickListener implements View.OnClickListener {

    public final SimpleDateFormat format;
    public final AddMFPT7Activity activity;

    public DateTimeClickListener(AddMFPT7Activity activity, SimpleDateFormat format) {
      this.activity = activity;
      this.format = format;
    }

    @Override
    public void onClick(View v) {
      Calendar calendar = Calendar.getInstance();
      try {
        // A parse failure, including on an empty field, is printed and leaves the calendar at the
        // current time.
        calendar.setTime(Objects.requireNonNull(format.parse(activity.timeField.getText().toString())));
      } catch (Exception e) {
        e.printStackTrace();
      }
      int year = calendar.get(Calendar.YEAR);
      int month = calendar.get(Calendar.MONTH);
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      final int hour = calendar.get(Calendar.HOUR_OF_DAY);
      final int minute = calendar.get(Calendar.MINUTE);
      // This calendar instance is shared with DateSetListener, which writes the final value into
      // it.
      final DatePickerDialog dateDialog = new DatePickerDialog(activity.activity, new DateSetListener(this, calendar), year, month, day);
      // The false argument selects a 12-hour dial, matching the hh and a of the format.
      final TimePickerDialog timeDialog = new TimePickerDialog(activity.activity, new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
          // The tag must be set before the date dialog shows, because onDateSet casts it straight
          // to int[].
          dateDialog.getDatePicker().setTag(new int[]{hourOfDay, minuteOfHour});
          dateDialog.show();
        }
      }, hour, minute, false);
      timeDialog.show();
    }
  }

  /**
   * Builds the chosen time, warns when it is earlier than the message before the one being added
   * or edited, and writes it into the field.
   */
  public static class DateSetListener implements DatePickerDialog.OnDateSetListener {

    public final DateTimeClickListener dateTimeListener;
    public final Calendar calendar;

    public DateSetListener(DateTimeClickListener dateTimeListener, Calendar calendar) {
      this.dateTimeListener = dateTimeListener;
      this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
      // hour and minute were stored on the picker's tag by the time dialog
      int hour = ((int[])view.getTag())[0];
      int minute = ((int[])view.getTag())[1];
      // Seconds keep the value from the parse or from now; the format leaves them out of the field
      // anyway.
      calendar.set(year, month, dayOfMonth, hour, minute);

      // The previous index starts at the last message; any position from 0 up moves it to position
      // - 1, and editing uses the index before the edited message. Adding at position 3 compares
      // with message 2; editing message 0 gives -1 and skips the check.
      if (dateTimeListener.activity.messages.size() > 0) {
        int previous = dateTimeListener.activity.messages.size() - 1;
        if (dateTimeListener.activity.position > -1) {
          previous = dateTimeListener.activity.position - 1;
        }

        if (dateTimeListener.activity.editing) {
          previous = dateTimeListener.activity.messages.indexOf(dateTimeListener.activity.message) - 1;
        }

        if (previous >= 0) {
          Calendar previousMessageTime = dateTimeListener.activity.messages.get(previous).toCalendar();
          // The dialog only warns; the chosen time is still written to the field below, whatever
          // the answer.
          if (previousMessageTime.after(calendar)) {
            new AlertDialog.Builder(dateTimeListener.activity.activity)
                .setMessage("The selected time is before the previous message! This will cause unpredictable behaviour\n\nDo you want to reselect the time?")
                .setPositiveButton("Yes", new PositiveClickListener(DateSetListener.this))
                .setNegativeButton("No", new NegativeClickListener(DateSetListener.this)).show();
          }
        }
      }
      // This runs before the user answers, since showing a dialog does not block. So Yes reopens
      // the pickers starting from the rejected time.
      dateTimeListener.activity.timeField.setText(dateTimeListener.format.format(calendar.getTime()));
    }
  }

  /**
   * Reopens the time and date pickers by clicking the time field again.
   */
  public static class PositiveClickListener implements DialogInterface.OnClickListener {

    public final DateSetListener dateSetListener;

    public PositiveClickListener(DateSetListener dateSetListener) {
      this.dateSetListener = dateSetListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      (dateSetListener.dateTimeListener.activity.timeField).performClick();
    }
  }

  /**
   * Closes the warning and keeps the time already written to the field.
   */
  public static class NegativeClickListener implements DialogInterface.OnClickListener {

    public NegativeClickListener(DateSetListener dateSetListener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
    }

  }
}
