/*
 * Closes the activity's popup window on each global layout pass of the observed view tree.
 */
package app.ui;

import android.view.ViewTreeObserver;

import com.dalterio.sam.fakedirect.ui.MessageActivity;

public class PopupDismissOnLayout implements ViewTreeObserver.OnGlobalLayoutListener {
  public final MessageActivity activity;

  public PopupDismissOnLayout(MessageActivity activity) {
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
