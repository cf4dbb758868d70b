package com.dalterio.sam.fakedirect.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

/**
 * Opens a time picker and then a date picker, starting from the time in the field, or from now if
 * it cannot be parsed.
 */
public class DateTimePickerClickListener implements View.OnClickListener {

    public final SimpleDateFormat format;
    public final AddMTPT6Activity activity;

    public DateTimePickerClickListener(AddMTPT6Activity activity, SimpleDateFormat format) {
        this.activity = activity;
        this.format = format;
    }

    @Override
    public void onClick(View v) {
        final Calendar calendar = Calendar.getInstance();

        // A null parse result becomes an exception, so empty or malformed text falls back to the
        // current time.
        try {
            calendar.setTime(Objects.requireNonNull(format.parse(activity.timeField.getText().toString())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // The date dialog is built first but shown only after a time is picked.
        final DatePickerDialog dateDialog = new DatePickerDialog(activity.activity,
                new DateSetListener(this, calendar), year, month, day);

        // The chosen time travels to the date dialog through the date picker's tag
        new TimePickerDialog(activity.activity, (view, hourOfDay, minute1) -> {
            // The tag is always set before the date dialog appears, so DateSetListener can read it
            // without a check.
            dateDialog.getDatePicker().setTag(new int[]{hourOfDay, minute1});
            dateDialog.show();
        }, hour, minute, false).show();
    }

}
