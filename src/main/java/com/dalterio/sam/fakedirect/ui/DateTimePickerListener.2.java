package com.dalterio.sam.fakedirect.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

/**
 * Opens a time picker and then a date picker for the time field, starting from the value already
 * in it.
 */
public class DateTimePickerListener implements View.OnClickListener {
    public final AddMTPT5Activity activity;
    public final SimpleDateFormat format;

    public DateTimePickerListener(AddMTPT5Activity activity, SimpleDateFormat format) {
        this.activity = activity;
        this.format = format;
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        // Empty or unreadable text leaves the calendar at now. The error is only logged.
        try {
            calendar.setTime(Objects.requireNonNull(format.parse(activity.timeInput.getText().toString())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Created here but shown only after a time is chosen. Cancelling the time picker leaves
        // the field unchanged. The picker uses 12-hour mode, matching the hh/a format.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity.activity, new DateSetListener(this, calendar), year, month, day);
        // The time is picked first and handed to the date picker through its tag
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity.activity, (view, hourOfDay, minute1) -> {
            datePickerDialog.getDatePicker().setTag(new int[]{hourOfDay, minute1});
            datePickerDialog.show();
        }, hour, minute, false);
        timePickerDialog.show();
    }
}
