/*
 * Closes the activity's popup window whenever the observed view tree finishes a layout pass.
 */
package app.ui;

import android.view.ViewTreeObserver;

import com.dalterio.sam.fakedirect.ui.MessageActivity;

public class PopupAutoDismissOnLayout implements ViewTreeObserver.OnGlobalLayoutListener {
  public final MessageActivity activity;

  public PopupAutoDismissOnLayout(MessageActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onGlobalLayout() {
    // When the activity has no popup window, the callback does nothing.
    if (activity.popupWindow != null) {
      activity.popupWindow.dismiss();
    }
  }
}
