package com.dalterio.sam.fakedirect.ui;

import android.content.DialogInterface;

public class ReselectTimeListener implements DialogInterface.OnClickListener {
    public final DateSetListener dateSetListener;

    public ReselectTimeListener(DateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Reselecting starts the time and date pickers again from the field, which now holds the
        // just-chosen time.
        dateSetListener.pickClickListener.activity.timeView.performClick();
    }
}
