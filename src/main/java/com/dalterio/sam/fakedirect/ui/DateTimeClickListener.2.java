package com.dalterio.sam.fakedirect.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

public class DateTimeClickListener implements View.OnClickListener {
    public final AddMFPT6Activity activity;
    public final SimpleDateFormat format;

    public DateTimeClickListener(AddMFPT6Activity activity, SimpleDateFormat format) {
        this.activity = activity;
        this.format = format;
    }

    /**
     * Opens the time picker first and then the date picker, starting from the time in the field.
     */
    @Override
    public void onClick(View view) {
        Calendar calendar = Calendar.getInstance();

        // An empty or unparseable field leaves the calendar at the current time instead of
        // failing.
        try {
            calendar.setTime(Objects.requireNonNull(format.parse(activity.timeInput.getText().toString())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(activity.context, new DateSetListener(this, calendar), year, month, dayOfMonth);

        // The chosen time is kept on the date picker until the date is set
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity.context, (view1, hourOfDay, minuteOfHour) -> {
            datePickerDialog.getDatePicker().setTag(new int[] {hourOfDay, minuteOfHour});
            datePickerDialog.show();
        }, hour, minute, false);

        timePickerDialog.show();
    }
}
