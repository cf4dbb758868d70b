package com.dalterio.sam.fakedirect.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

/**
 * Opens a time picker, then a date picker, starting from the time in the field.
 */
public class TimeClickListener implements View.OnClickListener {
    public final AddMTPT7Activity owner;
    public final SimpleDateFormat format;

    /**
     * @param owner  outer class this listener is attached too
     * @param format formatter for time
     */
    public TimeClickListener(AddMTPT7Activity owner, SimpleDateFormat format) {
        this.owner = owner;
        this.format = format;
    }

    @Override
    public void onClick(View v) {
        final Calendar cal = Calendar.getInstance();

        try {
            // An empty or unparsable field leaves cal at the current time instead of failing.
            cal.setTime(Objects.requireNonNull(format.parse(owner.timeInput.getText().toString())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(owner.activity, new DateSetListener(this, cal), year, month, day);
        TimePickerDialog timePickerDialog = new TimePickerDialog(owner.activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // The time picker's result reaches DateSetListener through the date picker's tag,
                // so the tag must be set before show().
                datePickerDialog.getDatePicker().setTag(new int[]{hour, minute});
                datePickerDialog.show();
            }
        }, hour, minute, false);

        timePickerDialog.show();
    }
}
