package com.dalterio.sam.fakedirect.ui;

import android.content.DialogInterface;

/**
 * Keeps the out-of-order time and just closes the warning.
 */
public class DismissListener implements DialogInterface.OnClickListener {

    public DismissListener(DateSetListener dateSetListener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
