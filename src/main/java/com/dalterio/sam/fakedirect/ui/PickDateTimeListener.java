package com.dalterio.sam.fakedirect.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

/**
 * Opens the time picker first. The chosen hour and minute are put on the date picker's tag, and
 * the date picker follows.
 */
public class PickDateTimeListener implements View.OnClickListener {

    public final AddMFPT5Activity activity;
    public final SimpleDateFormat format;

    public PickDateTimeListener(AddMFPT5Activity activity, SimpleDateFormat format) {
        this.activity = activity;
        this.format = format;
    }

    @Override
    public void onClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        try {
            // If the field is empty or cannot be parsed, the exception is logged and the pickers
            // start from the current time.
            calendar.setTime(Objects.requireNonNull((format.parse(activity.timeInput.getText().toString()))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        final DatePickerDialog dialog = new DatePickerDialog(activity.activity, new DateSetListener(this, calendar), year, month, day);
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity.activity, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // DateSetListener reads this two-element array, so the tag must be set before the
                // date dialog is shown.
                dialog.getDatePicker().setTag(new int[]{selectedHour, selectedMinute});
                dialog.show();
            }
        }, hour, minute, false);
        timePickerDialog.show();
    }
}
