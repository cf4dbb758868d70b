package com.dalterio.sam.fakedirect.ui;

import android.content.DialogInterface;

/**
 * Handles Yes on the out-of-order time warning by opening the time picker again.
 */
public class PositiveClickListener implements DialogInterface.OnClickListener {

  public final DateSetListener dateSetListener;

  public PositiveClickListener(DateSetListener dateSetListener) {
    this.dateSetListener = dateSetListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    (dateSetListener.dateTimeListener.activity.timeField).performClick();
  }
}
