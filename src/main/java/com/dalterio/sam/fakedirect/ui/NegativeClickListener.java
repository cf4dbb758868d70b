package com.dalterio.sam.fakedirect.ui;

import android.content.DialogInterface;

/**
 * Handles No on the out-of-order time warning. The dialog is just dismissed and the chosen time
 * kept.
 */
public class NegativeClickListener implements DialogInterface.OnClickListener {

  public NegativeClickListener(DateSetListener dateSetListener) {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

}
