package com.dalterio.sam.fakedirect.ui;

import android.content.DialogInterface;

public class RetryClickListener implements DialogInterface.OnClickListener {
    public final DateSetListener dateSetListener;

    /**
     * @param dateSetListener outer listener (owner within owner)
     */
    public RetryClickListener(DateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reopens the time and date pickers from the start so the user can pick again.
        dateSetListener.timeClickListener.owner.timeInput.performClick();
    }
}
