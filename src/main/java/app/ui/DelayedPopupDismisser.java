/*
 * Closes the activity's shared popup window 120 ms after being run.
 */
package app.ui;

import android.os.Handler;

import com.dalterio.sam.fakedirect.ui.MessageActivity;

public class DelayedPopupDismisser implements Runnable {
  public final MessageActivity activity;

  public DelayedPopupDismisser(MessageActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // The popup field is read when the delay ends, not when run is called.
    new Handler().postDelayed(() -> activity.popupWindow.dismiss(), 120);
  }
}
