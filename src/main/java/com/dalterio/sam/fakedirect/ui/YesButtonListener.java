package com.dalterio.sam.fakedirect.ui;

import android.content.DialogInterface;

/**
 * Reopens the time and date pickers by clicking the time field again, so the user can choose a new
 * time.
 */
public class YesButtonListener implements DialogInterface.OnClickListener {

    public final DateSetListener dateSetListener;

    public YesButtonListener(DateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dateSetListener.dateTimePickerListener.activity.timeInput.performClick();
    }
}
