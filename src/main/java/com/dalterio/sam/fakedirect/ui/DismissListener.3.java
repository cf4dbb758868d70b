package com.dalterio.sam.fakedirect.ui;

import android.content.DialogInterface;

/**
 * Closes the earlier-time warning and keeps the time already written to the field. The constructor
 * argument is not used.
 */
public class DismissListener implements DialogInterface.OnClickListener {

    public DismissListener(DateSetListener dateListener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
