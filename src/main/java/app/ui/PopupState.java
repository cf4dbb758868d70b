package app.ui;

import com.dalterio.sam.fakedirect.ui.MessageActivity;

/**
 * Closes the side popup once a side has been chosen.
 */
public class PopupState implements Runnable {
  public final MessageActivity activity;

  public PopupState(MessageActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.popupWindow.dismiss();
  }
}
