package com.dalterio.sam.fakedirect.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import common.text.date.format.DateTextFormatter;

import java.util.Calendar;

/**
 * Final step of the time-then-date picker chain; it writes the chosen time and warns when it comes
 * before the previous message.
 */
public class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final Calendar calendar;
    public final TimeClickListener timeClickListener;

    /**
     * @param timeClickListener outer listener (receiver)
     * @param calendar          shared calendar object
     */
    public DateSetListener(TimeClickListener timeClickListener, Calendar calendar) {
        this.timeClickListener = timeClickListener;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The hour and minute come from the tag TimeClickListener sets before showing this dialog;
        // without that tag this cast fails.
        int hour = ((int[]) view.getTag())[0];
        int minute = ((int[]) view.getTag())[1];

        calendar.set(year, month, dayOfMonth, hour, minute);

        if (timeClickListener.owner.messages.size() > 0) {
            // The message to compare with is the one just before where this message sits: the last
            // message by default, the one before messagePosition, or in edit mode the one before
            // the edited message.
            int index = timeClickListener.owner.messages.size() - 1;

            if (timeClickListener.owner.messagePosition > -1) {
                index = timeClickListener.owner.messagePosition - 1;
            }

            if (timeClickListener.owner.editingExisting) {
                index = timeClickListener.owner.messages.indexOf(timeClickListener.owner.message) - 1;
            }

            // Index 0 has no earlier message, and a negative index (e.g. position 0) skips the
            // check. The time is still applied even when the warning is shown.
            if (index >= 0 && timeClickListener.owner.messages.get(index).toCalendar().after(calendar)) {
                new AlertDialog.Builder(timeClickListener.owner.activity)
                        .setMessage("The selected time is before the previous message! This will cause unpredictable behaviour\n\nDo you want to reselect the time?")
                        .setPositiveButton("Yes", new RetryClickListener(this))
                        .setNegativeButton("No", new CancelClickListener(this))
                        .show();
            }
        }

        DateTextFormatter.setFormattedText(calendar, timeClickListener.format, timeClickListener.owner.timeInput);
    }
}
