package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.dalterio.sam.fakedirect.ui.SplashActivity;

/**
 * When the dialog closes, a forced update ends the activity; otherwise the follow-up action runs.
 */
public class SplashDismissListener implements DialogInterface.OnDismissListener {
  public final SplashActivity.LoadDataTask splash;
  public final Activity activity;
  public final Runnable onDismissAction;

  public SplashDismissListener(SplashActivity.LoadDataTask splash, Activity activity, Runnable onDismissAction) {
    this.splash = splash;
    this.activity = activity;
    this.onDismissAction = onDismissAction;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // With forceUpdate set, the app cannot move past the splash screen. After Update (the splash
    // already finishing) the link stays in front.
    if (splash.appData.forceUpdate) {
      activity.finish();
    } else if (!activity.isFinishing()) {
      onDismissAction.run();
    }
  }
}
