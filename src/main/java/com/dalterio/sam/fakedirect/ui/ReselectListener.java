package com.dalterio.sam.fakedirect.ui;

import android.content.DialogInterface;

/**
 * Reopens the time and date dialogs so the user can choose a new time.
 */
public class ReselectListener implements DialogInterface.OnClickListener {

    public final DateSetListener dateSetListener;

    public ReselectListener(DateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Starting again through the field's click reparses the time just written as the dialogs'
        // start.
        dateSetListener.dateTimeClickListener.activity.timeInput.performClick();
    }
}
