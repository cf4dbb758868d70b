package com.dalterio.sam.fakedirect.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

/**
 * Opens a time dialog, then a date dialog, and writes the combined result into the time field.
 */
public class DateTimeClickListener implements View.OnClickListener {

    public final AddMFPT4Activity activity;
    public final SimpleDateFormat format;

    public DateTimeClickListener(AddMFPT4Activity activity, SimpleDateFormat format) {
        this.activity = activity;
        this.format = format;
    }

    @Override
    public void onClick(View v) {
        final Calendar calendar = Calendar.getInstance();
        try {
            // If the field is empty or unparsable, the calendar keeps the current time as the
            // dialogs' start.
            calendar.setTime(Objects.requireNonNull(format.parse(activity.timeInput.getText().toString())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        final DatePickerDialog datePicker = new DatePickerDialog(activity.activity, new DateSetListener(this, calendar), year, month, day);

        TimePickerDialog timePickerDialog = new TimePickerDialog(activity.activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hours, int minutes) {
                // the chosen time travels to the date dialog in the picker's tag
                datePicker.getDatePicker().setTag(new int[]{hours, minutes});
                datePicker.show();
            }
        }, hour, minute, false);
        timePickerDialog.show();
    }
}
