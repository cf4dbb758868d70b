package com.dalterio.sam.fakedirect.ui;

import android.content.DialogInterface;

/**
 * Just closes the warning and keeps the chosen time.
 */
public class DismissListener implements DialogInterface.OnClickListener {

    public DismissListener(DateSetListener dateSetListener) {

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
