package com.dalterio.sam.fakedirect.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Combines the picked date with the tagged time and warns when the result is earlier than the
 * previous message.
 */
public class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final DateTimePickerClickListener outer;
    public final Calendar calendar;

    public DateSetListener(DateTimePickerClickListener outer, Calendar calendar) {
        this.outer = outer;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        int hourOfDay = ((int[]) view.getTag())[0], minute = ((int[]) view.getTag())[1];
        // Seconds and milliseconds are kept from the starting calendar.
        calendar.set(year, month, dayOfMonth, hourOfDay, minute);

        if (outer.activity.messages.size() > 0) {
            int prevIndex = outer.activity.messages.size() - 1;

            // The previous message is the one before the insert position, or the last one. When
            // editing, it is the one before the edited message. For example, editing index 3
            // compares with index 2.
            prevIndex = outer.activity.position > -1 ? outer.activity.position - 1 : prevIndex;
            prevIndex = outer.activity.isNewMessage
                    ? outer.activity.messages.indexOf(outer.activity.message) - 1
                    : prevIndex;

            // A message not found in the list gives -2 here, so no check is made.
            if (prevIndex >= 0 && outer.activity.messages.get(prevIndex)
                    .toCalendar().after(calendar)) {
                new AlertDialog.Builder(outer.activity.activity)
                        .setMessage("The selected time is before the previous message! " +
                                "This will cause unpredictable behaviour\n\n" +
                                "Do you want to reselect the time?")
                        .setPositiveButton("Yes", new RetryClickListener(DateSetListener.this))
                        .setNegativeButton("No", new DismissClickListener(DateSetListener.this))
                        .show();
            }
        }

        // This runs even while the warning is open, so the picked time is already in the field.
        outer.activity.timeField.setText(outer.format.format(calendar.getTime()));
    }
}
