/*
 * Wraps a click listener so that each click runs it first and then a follow-up action.
 */
package app.ui;

import android.view.View;

import com.dalterio.sam.fakedirect.ui.MessageActivity;

public class ClickThenRunListener implements View.OnClickListener {
  public final MessageActivity activity;
  public final View.OnClickListener listener;
  public final Runnable action;

  public ClickThenRunListener(MessageActivity activity, View.OnClickListener listener, Runnable action) {
    this.activity = activity;
    this.listener = listener;
    this.action = action;
  }

  @Override
  public void onClick(View v) {
    // If the wrapped listener throws, the action is skipped.
    listener.onClick(v);
    action.run();
  }
}
