/*
 * Date callback that combines the chosen date with the hour and minute stored in the DatePicker's
 * tag, then writes the formatted value into the activity's time field.
 */
package com.dalterio.sam.fakedirect.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.util.DateTextFormatter;

import java.util.Calendar;

public class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final DateTimePickerListener parent;
    public final Calendar calendar;

    public DateSetListener(DateTimePickerListener parent, Calendar calendar) {
        this.parent = parent;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The tag must be the int array {hour, minute} that DateTimePickerListener's time callback
        // sets before it shows the date dialog.
        int hour = ((int[]) view.getTag())[0];
        int minute = ((int[]) view.getTag())[1];

        calendar.set(year, month, dayOfMonth, hour, minute);
        DateTextFormatter.setFormattedText(calendar, parent.format, parent.activity.timeInput);
    }
}
