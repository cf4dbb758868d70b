package app.ui;

import com.dalterio.sam.fakedirect.ui.MessageActivity;

/**
 * Closes the side popup once a side has been chosen.
 */
public class PopupDismisser implements Runnable {
  public final MessageActivity activity;

  public PopupDismisser(MessageActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.popupWindow.dismiss();
  }
}
