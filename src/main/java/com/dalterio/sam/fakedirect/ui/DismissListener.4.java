package com.dalterio.sam.fakedirect.ui;

import android.content.DialogInterface;

/**
 * The passed listener is not kept; choosing "No" just closes the dialog and keeps the earlier
 * time.
 */
public class DismissListener implements DialogInterface.OnClickListener {
    public DismissListener(DateSetListener dateSetListener) {}

    @Override
    public void onClick(DialogInterface dialogInterface, int option) {
        dialogInterface.dismiss();
    }
}
