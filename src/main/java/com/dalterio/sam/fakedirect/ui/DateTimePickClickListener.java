package com.dalterio.sam.fakedirect.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

/**
 * Opens a time picker and then a date picker, starting from the time shown in the field.
 */
public class DateTimePickClickListener implements View.OnClickListener {

    public final AddMFPT3Activity activity;
    public final SimpleDateFormat format;

    public DateTimePickClickListener(AddMFPT3Activity activity, SimpleDateFormat format) {
        this.activity = activity;
        this.format = format;
    }

    @Override
    public void onClick(View view) {
        Calendar c = Calendar.getInstance();

        try {
            // An empty or unparsable field makes parse fail, and the pickers then start at the
            // current time.
            c.setTime(Objects.requireNonNull(format.parse(activity.timeView.getText().toString())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        DatePickerDialog datePicker = new DatePickerDialog(activity.activity,
                new DateSetListener(this, c), year, month, day);

        // The time is picked first; its hour and minute travel to the date step through the date
        // picker's tag, since the date callback only gets the date.
        TimePickerDialog timePicker = new TimePickerDialog(activity.activity,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // the picked time is carried to the date picker through its tag
                        datePicker.getDatePicker().setTag(new int[]{selectedHour, selectedMinute});

                        datePicker.show();
                    }
                }, hourOfDay, minute, false);

        timePicker.show();
    }
}
