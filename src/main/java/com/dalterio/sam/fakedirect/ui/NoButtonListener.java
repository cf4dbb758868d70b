package com.dalterio.sam.fakedirect.ui;

import android.content.DialogInterface;

/**
 * Dismisses the warning and keeps the chosen time. The constructor argument is ignored.
 */
public class NoButtonListener implements DialogInterface.OnClickListener {

    public NoButtonListener(DateSetListener dateSetListener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
