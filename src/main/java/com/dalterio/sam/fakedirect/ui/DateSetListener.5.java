package com.dalterio.sam.fakedirect.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

import util.text.date.format.DateTextFormatter;

public class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final DateTimeClickListener dateTimeClickListener;
    public final Calendar calendar;

    public DateSetListener(DateTimeClickListener dateTimeClickListener, Calendar calendar) {
        this.dateTimeClickListener = dateTimeClickListener;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The tag must hold {hour, minute} from the time picker; opening the date picker any other
        // way leaves it null and this throws.
        int hour = ((int[]) view.getTag())[0];
        int minute = ((int[]) view.getTag())[1];

        calendar.set(year, month, day, hour, minute);

        // Picks the message the new time must not come before: the last one, the one before the
        // insert position, or in edit mode the one before the edited message.
        int previousMessageIndex = dateTimeClickListener.activity.messages.size() > 0 ? dateTimeClickListener.activity.messages.size() - 1 : -1;

        if (previousMessageIndex > -1 && dateTimeClickListener.activity.position > -1)
            previousMessageIndex = dateTimeClickListener.activity.position - 1;

        if (dateTimeClickListener.activity.isEdit)
            previousMessageIndex = dateTimeClickListener.activity.messages.indexOf(dateTimeClickListener.activity.message) - 1;

        // Only a warning: the text below is set even when the time is earlier, and "Yes" merely
        // reopens the pickers.
        if (previousMessageIndex >= 0 && dateTimeClickListener.activity.messages.get(previousMessageIndex).toCalendar().after(calendar)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(dateTimeClickListener.activity.context);

            builder.setMessage("The selected time is before the previous message! This will cause unpredictable behaviour\n\nDo you want to reselect the time?")
                    .setPositiveButton("Yes", new ReselectListener(this))
                    .setNegativeButton("No", new DismissListener(this))
                    .show();
        }

        DateTextFormatter.setFormattedText(calendar, dateTimeClickListener.format, dateTimeClickListener.activity.timeInput);
    }
}
