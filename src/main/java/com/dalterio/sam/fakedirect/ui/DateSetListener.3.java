package com.dalterio.sam.fakedirect.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import b.b.a.a.DateTextFormatter;

import java.util.Calendar;

/**
 * Combines the picked date with the time stored in the picker's tag and checks it against the
 * previous message.
 */
public class DateSetListener implements DatePickerDialog.OnDateSetListener {

    public final Calendar calendar;
    public final DateTimeClickListener dateTimeClickListener;

    public DateSetListener(DateTimeClickListener dateTimeClickListener, Calendar calendar) {
        this.dateTimeClickListener = dateTimeClickListener;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The tag is set by the time dialog before this dialog is shown, so it is never null here.
        int hour = ((int[]) view.getTag())[0];
        int minute = ((int[]) view.getTag())[1];
        calendar.set(year, month, dayOfMonth, hour, minute);

        // Finds the previous message: the last one for an append, the one before the position for
        // an insert, or the one before the edited message.
        if (dateTimeClickListener.activity.messages.size() > 0) {
            int index = dateTimeClickListener.activity.messages.size() - 1;
            if (dateTimeClickListener.activity.messagePosition > -1)
                index = dateTimeClickListener.activity.messagePosition - 1;
            if (dateTimeClickListener.activity.editing)
                index = dateTimeClickListener.activity.messages.indexOf(dateTimeClickListener.activity.selectedMessage) - 1;
            // Index 0 or higher only; a message at the start has no predecessor to compare.
            if (index >= 0 && dateTimeClickListener.activity.messages.get(index).toCalendar().after(calendar)) {
                new AlertDialog.Builder(dateTimeClickListener.activity.activity)
                        .setMessage("The selected time is before the previous message! This will cause unpredictable behaviour" +
                                "\n\nDo you want to reselect the time?")
                        .setPositiveButton("Yes", new ReselectListener(this))
                        .setNegativeButton("No", new DismissListener(this))
                        .show();
            }
        }

        // The field is updated even when the warning shows; the user may keep the time or pick
        // again.
        DateTextFormatter.setFormattedDate(calendar, dateTimeClickListener.format, dateTimeClickListener.activity.timeInput);
    }
}
