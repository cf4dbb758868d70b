/*
 * On each click, runs an action at once and hands the same click to a wrapped listener 250 ms
 * later.
 */
package app.ui;

import android.os.Handler;
import android.view.View;

import com.dalterio.sam.fakedirect.ui.MessageActivity;

public class ClickDelayedActionD implements View.OnClickListener {
  public final MessageActivity activity;
  public final Runnable action;
  public final View.OnClickListener listener;

  public ClickDelayedActionD(MessageActivity activity, Runnable action, View.OnClickListener listener) {
    this.activity = activity;
    this.action = action;
    this.listener = listener;
  }

  @Override
  public void onClick(View v) {
    action.run();
    Handler handler = new Handler();
    // The Handler binds to the looper of the calling thread, normally the UI thread during a
    // click, so the delayed call runs there.
    handler.postDelayed(() -> listener.onClick(v), 250);
  }
}
