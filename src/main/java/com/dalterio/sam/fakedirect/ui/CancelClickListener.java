package com.dalterio.sam.fakedirect.ui;

import android.content.DialogInterface;

/**
 * Dialog button that only dismisses, keeping the chosen time.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    /**
     * @param dateSetListener outer listener (owner within owner)
     */
    public CancelClickListener(DateSetListener dateSetListener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
