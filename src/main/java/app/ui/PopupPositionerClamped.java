/*
 * Reopens the activity's shared popup window centred over the anchor view and placed just above
 * it.
 */
package app.ui;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;

import com.dalterio.sam.fakedirect.ui.MessageActivity;

public class PopupPositionerClamped implements Runnable {
  public final MessageActivity activity;
  public final View popupContent;
  public final View anchor;

  public PopupPositionerClamped(MessageActivity activity, View popupContent, View anchor) {
    this.activity = activity;
    this.popupContent = popupContent;
    this.anchor = anchor;
  }

  @Override
  public void run() {
    // The window is closed first so it can be shown again at the new position.
    activity.popupWindow.dismiss();
    int width = Resources.getSystem().getDisplayMetrics().widthPixels;

    int popupWidth = popupContent.getWidth();
    int popupHeight = popupContent.getHeight();

    int[] anchorLocation = new int[2];
    anchor.getLocationOnScreen(anchorLocation);
    int anchorX = anchorLocation[0];
    int anchorY = anchorLocation[1];
    int anchorW = anchor.getWidth();
    // For example, anchor x = 100, anchor width = 200 and popup width = 300 give x = 100 + 100 -
    // 150 = 50.
    int x = anchorX+anchorW/2-popupWidth/2;
    int y = anchorY - popupHeight;
    // Only an x past the screen width is pulled back, to the width itself. A negative x passes
    // through unchanged.
    if (x > width) {
      x = width;
    }
    activity.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    popupContent.setVisibility(View.VISIBLE);
  }
}
