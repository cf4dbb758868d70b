/*
 * Click handler for the time field that seeds the pickers from the field's current text, shows a
 * time picker and then a date picker, and leaves it to DateSetListener to write the combined value
 * back.
 */
package com.dalterio.sam.fakedirect.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

public class DateTimePickerListener implements View.OnClickListener {
    public final AddComposerActivity activity;
    public final SimpleDateFormat format;

    public DateTimePickerListener(AddComposerActivity activity, SimpleDateFormat format) {
        this.activity = activity;
        this.format = format;
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        try {
            // If the text is empty or doesn't match the format, the calendar stays at the current
            // time. requireNonNull turns a null parse result into an exception that is caught the
            // same way.
            calendar.setTime(Objects.requireNonNull(format.parse(activity.timeInput.getText().toString())));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } // If we have date

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // HOUR_OF_DAY gives the 0–23 hour even though the field shows a 12-hour time, so "02:30
        // PM" opens the picker at 14:30. The final false argument makes the dialog show AM/PM
        // itself.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        DatePickerDialog datePicker = new DatePickerDialog(
                activity.activity,
                new DateSetListener(this, calendar),
                year, month, day);

        // The time picker is shown first; the date picker opens once a time is set.
        TimePickerDialog timePicker = new TimePickerDialog(
                activity.activity,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        // The tag carries the chosen time to DateSetListener, which sets both the
                        // date and the time on the same calendar passed to it above.
                        datePicker.getDatePicker().setTag(new int[]{hourOfDay, minuteOfHour});
                        datePicker.show();
                    }
                }, hour, minute, false);

        timePicker.show();
    }
}
