package com.dalterio.sam.fakedirect.ui;

import android.content.DialogInterface;

public class RetryClickListener implements DialogInterface.OnClickListener {
    public final DateSetListener dateSetListener;

    public RetryClickListener(DateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reopens both pickers, starting from the time just written to the field.
        dateSetListener.outer.activity.timeField.performClick();
    }
}
