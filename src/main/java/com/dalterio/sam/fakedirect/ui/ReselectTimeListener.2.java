package com.dalterio.sam.fakedirect.ui;

import android.content.DialogInterface;

public class ReselectTimeListener implements DialogInterface.OnClickListener {

    public final DateSetListener dateListener;

    public ReselectTimeListener(DateSetListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clicking the time field starts the whole time-then-date selection again, beginning from
        // the time just written.
        dateListener.pickListener.activity.timeInput.performClick();
    }
}
