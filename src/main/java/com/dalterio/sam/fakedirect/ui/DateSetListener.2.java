package com.dalterio.sam.fakedirect.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

import util.text.DateTextFormatter;

/**
 * Combines the picked date with the hour and minute left in the tag, checks it against the
 * previous message and writes it to the time field.
 */
public class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final DateTimePickClickListener pickClickListener;
    public final Calendar calendar;

    public DateSetListener(DateTimePickClickListener pickClickListener, Calendar calendar) {
        this.pickClickListener = pickClickListener;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The tag is always set by the time step before the date picker is shown.
        int hour = ((int[]) datePicker.getTag())[0];
        int minute = ((int[]) datePicker.getTag())[1];
        calendar.set(year, month, day, hour, minute);

        // The message to compare with is the one before the insert position, or before the edited
        // message's own index, or the last one when no position is set.
        int index = pickClickListener.activity.messages.size() - 1;
        if (pickClickListener.activity.messages.size() > 0) {
            if (pickClickListener.activity.position > -1) {
                index = pickClickListener.activity.position - 1;
            }
            if (pickClickListener.activity.isEditing) {
                // If the edited message is not in the list, indexOf gives -1 and the index becomes
                // -2, so no check is made.
                index = pickClickListener.activity.messages.indexOf(pickClickListener.activity.message) - 1;
            }

            // An earlier time is only warned about, not rejected; the field is filled below either
            // way.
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

        DateTextFormatter.format(calendar, pickClickListener.format, pickClickListener.activity.timeView);
    }
}
