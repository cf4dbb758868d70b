package com.dalterio.sam.fakedirect.ui;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

    public DismissClickListener(DateSetListener dateSetListener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only closes the warning. The picked time stays in the field.
        dialog.dismiss();
    }
}
