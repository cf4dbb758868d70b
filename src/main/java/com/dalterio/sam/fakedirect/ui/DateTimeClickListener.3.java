package com.dalterio.sam.fakedirect.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

/**
 * Opens the time picker first and then the date picker. Both start from the time in the field.
 */
public class DateTimeClickListener implements View.OnClickListener {

  public final SimpleDateFormat format;
  public final AddMFPT7Activity activity;

  public DateTimeClickListener(AddMFPT7Activity activity, SimpleDateFormat format) {
    this.activity = activity;
    this.format = format;
  }

  @Override
  public void onClick(View p1) {
    Calendar calendar = Calendar.getInstance();
    // If the text fails to parse, for example an empty field, the current time is used.
    try {
      calendar.setTime(Objects.requireNonNull(format.parse(activity.timeField.getText().toString())));
    } catch (Exception e) {
      e.printStackTrace();
    }
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    final int hour = calendar.get(Calendar.HOUR_OF_DAY);
    final int minute = calendar.get(Calendar.MINUTE);
    final DatePickerDialog dateDialog = new DatePickerDialog(activity.activity, new DateSetListener(this, calendar), year, month, day);
    final TimePickerDialog timeDialog = new TimePickerDialog(activity.activity, new TimePickerDialog.OnTimeSetListener() {
      @Override
      public void onTimeSet(TimePicker p1, int p2, int p3) {
        // The chosen hour and minute travel on the date picker's tag to DateSetListener, which
        // reads them back.
        dateDialog.getDatePicker().setTag(new int[]{p2, p3});
        dateDialog.show();
      }
    }, hour, minute, false);
    timeDialog.show();
  }
}
