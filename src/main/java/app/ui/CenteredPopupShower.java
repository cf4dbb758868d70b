/*
 * Reopens the activity's shared popup window centred across the screen, with its bottom edge
 * resting on the anchor's top edge.
 */
package app.ui;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;

import com.dalterio.sam.fakedirect.ui.MessageActivity;

public class CenteredPopupShower implements Runnable {
  public final MessageActivity activity;
  public final View popupContent;
  public final View anchor;

  public CenteredPopupShower(MessageActivity activity, View popupContent, View anchor) {
    this.activity = activity;
    this.popupContent = popupContent;
    this.anchor = anchor;
  }

  @Override
  public void run() {
    // Closes any popup already showing, so the same window can be shown again at the new position.
    activity.popupWindow.dismiss();
    int width = Resources.getSystem().getDisplayMetrics().widthPixels;

    // These sizes read zero until the content has been laid out.
    int popupWidth = popupContent.getWidth();
    int popupHeight = popupContent.getHeight();

    int[] anchorLocation = new int[2];
    anchor.getLocationOnScreen(anchorLocation);
    int anchorY = anchorLocation[1];
    // For example, a 1080 px wide screen and a 400 px popup give x = 540 - 200 = 340.
    int x = width / 2 - popupWidth / 2;
    // This is negative when the popup is taller than the space above the anchor.
    int y = anchorY - popupHeight;
    activity.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    popupContent.setVisibility(View.VISIBLE);
  }
}
