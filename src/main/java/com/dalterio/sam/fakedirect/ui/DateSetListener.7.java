package com.dalterio.sam.fakedirect.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Finishes the two-step pick. The date comes from this callback, and the hour and minute from the
 * tag the time picker set.
 */
public class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final DateTimePickerListener dateTimePickerListener;
    public final Calendar calendar;

    public DateSetListener(DateTimePickerListener dateTimePickerListener, Calendar calendar) {
        this.dateTimePickerListener = dateTimePickerListener;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // The time picker must set the tag before this dialog shows. Otherwise the cast fails on
        // null.
        int hourOfDay = ((int[]) datePicker.getTag())[0];
        int minute = ((int[]) datePicker.getTag())[1];

        calendar.set(year, month, dayOfMonth, hourOfDay, minute);

        // Warns when the chosen time is earlier than the message before it. When editing, that is
        // the message's own index minus one. Otherwise it is position minus one, or the last
        // message when position is -1.
        if (dateTimePickerListener.activity.messageList.size() > 0) {
            int pos = dateTimePickerListener.activity.messageList.size() - 1;
            if (dateTimePickerListener.activity.position > -1) {
                pos = dateTimePickerListener.activity.position - 1;
            }
            if (dateTimePickerListener.activity.editing) {
                pos = dateTimePickerListener.activity.messageList.indexOf(dateTimePickerListener.activity.message) - 1;
            }
            if (pos >= 0 && dateTimePickerListener.activity.messageList.get(pos).toCalendar().after(calendar)) {
                new AlertDialog.Builder(dateTimePickerListener.activity.activity)
                        .setMessage("The selected time is before the previous message! This will cause unpredictable behaviour\n\nDo you want to reselect the time?")
                        .setPositiveButton("Yes", new YesButtonListener(this))
                        .setNegativeButton("No", new NoButtonListener(this))
                        .show();
            }
        }

        // The time is written even after a warning. "Yes" only reopens the pickers.
        dateTimePickerListener.activity.timeInput.setText(dateTimePickerListener.format.format(calendar.getTime()));
    }
}
