/*
 * Swaps the given activity for the composer screen with no transition animation.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

import com.dalterio.sam.fakedirect.ui.ComposerActivity;
import com.dalterio.sam.fakedirect.ui.SplashActivity;

public class ComposerLauncher implements Runnable {
  public final Activity activity;

  public ComposerLauncher(SplashActivity.LoadDataTask loadDataTask, Activity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    Intent intent = new Intent(activity, ComposerActivity.class);
    // The flag suppresses the opening animation, and overridePendingTransition(0, 0) after finish
    // suppresses the closing one.
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    activity.startActivity(intent);
    activity.finish();
    activity.overridePendingTransition(0, 0);
  }
}
