package com.dalterio.sam.fakedirect.ui;

import android.content.DialogInterface;

public class ReselectListener implements DialogInterface.OnClickListener {
    public final DateSetListener dateSetListener;

    public ReselectListener(DateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    /**
     * Restarts the time and date pickers by clicking the time field; the earlier time stays in the
     * field until a new one is set.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int option) {
        dateSetListener.dateTimeClickListener.activity.timeInput.performClick();
    }
}
