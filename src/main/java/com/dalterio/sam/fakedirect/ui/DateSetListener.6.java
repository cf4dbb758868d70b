package com.dalterio.sam.fakedirect.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Applies the chosen date and time, then warns if the result is earlier than the message that
 * comes before it.
 */
public class DateSetListener implements DatePickerDialog.OnDateSetListener {

  public final DateTimeClickListener dateTimeListener;
  public final Calendar calendar;

  public DateSetListener(DateTimeClickListener dateTimeListener, Calendar calendar) {
    this.dateTimeListener = dateTimeListener;
    this.calendar = calendar;
  }

  @Override
  public void onDateSet(DatePicker p1, int p2, int p3, int p4) {
    // hour and minute were stored on the picker's tag by the time dialog
    int hour = ((int[])p1.getTag())[0];
    int minute = ((int[])p1.getTag())[1];
    // Month is zero-based, the same value DatePicker reports.
    calendar.set(p2, p3, p4, hour, minute);

    if (dateTimeListener.activity.messages.size() > 0) {
      int last = dateTimeListener.activity.messages.size() - 1;
      int previous = last;
      // For a new message, the previous message is the one just before the insert position, or the
      // last one when position is -1.
      if (dateTimeListener.activity.position > -1) {
        previous = dateTimeListener.activity.position - 1;
      }

      // When editing, the message's actual index in the list decides which one is previous. If the
      // message is not found, indexOf gives -1 and previous becomes -2, so no check is made.
      if (dateTimeListener.activity.editing) {
        previous = dateTimeListener.activity.messages.indexOf(dateTimeListener.activity.message) - 1;
      }

      if (previous >= 0) {
        Calendar previousMessageTime = dateTimeListener.activity.messages.get(previous).toCalendar();
        if (previousMessageTime.after(calendar)) {
          new AlertDialog.Builder(dateTimeListener.activity.activity)
              .setMessage("The selected time is before the previous message! This will cause unpredictable behaviour\n\nDo you want to reselect the time?")
              .setPositiveButton("Yes", new PositiveClickListener(DateSetListener.this))
              .setNegativeButton("No", new NegativeClickListener(DateSetListener.this)).show();
        }
      }
    }
    // The field is set even when the warning is shown, so answering No keeps this value.
    dateTimeListener.activity.timeField.setText(dateTimeListener.format.format(calendar.getTime()));
  }
}
