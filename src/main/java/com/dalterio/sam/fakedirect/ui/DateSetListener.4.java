package com.dalterio.sam.fakedirect.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.text.date.format.DateTextFormatter;

import java.util.Calendar;

/**
 * Combines the picked date with the stashed time. It warns if the result is earlier than the
 * message before this one.
 */
public class DateSetListener implements DatePickerDialog.OnDateSetListener {

    public final PickDateTimeListener pickListener;
    public final Calendar calendar;

    public DateSetListener(PickDateTimeListener pickListener, Calendar calendar) {
        this.pickListener = pickListener;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
        // Depends on PickDateTimeListener having set the tag as {hour, minute}.
        int selectedHour = ((int[]) datePicker.getTag())[0];
        int selectedMinute = ((int[]) datePicker.getTag())[1];
        calendar.set(selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute);
        // warn when the picked time is earlier than the previous message
        if (pickListener.activity.messages.size() > 0) {
            // The message treated as previous depends on the case. By default it is the last
            // message. With a position, it is the one before the insertion index. When editing, it
            // is the one before the edited message. An index below 0 skips the check.
            int previousIndex = pickListener.activity.messages.size() - 1;
            if (pickListener.activity.position > -1) previousIndex = pickListener.activity.position - 1;
            if (pickListener.activity.isEditing)
                previousIndex = pickListener.activity.messages.indexOf(pickListener.activity.message) - 1;
            if (previousIndex >= 0 && pickListener.activity.messages.get(previousIndex).toCalendar().after(calendar)) {
                new AlertDialog.Builder(pickListener.activity.activity)
                        .setMessage("The selected time is before the previous message! This will cause unpredictable behaviour\n\nDo you want to reselect the time?")
                        .setPositiveButton("Yes", new ReselectTimeListener(this))
                        .setNegativeButton("No", new DismissListener(this))
                        .show();
            }
        }
        // The field is updated even when the warning appears. Choosing "No" keeps this time.
        DateTextFormatter.formatInto(calendar, pickListener.format, pickListener.activity.timeInput);
    }
}
