/*
 * Handles the update dialog's button: it opens the update link from the loaded app data in a
 * viewer, then closes the splash activity.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dalterio.sam.fakedirect.ui.SplashActivity;

public class UpdateLinkClickListener implements DialogInterface.OnClickListener {
  public final SplashActivity.LoadDataTask splash;
  public final Activity activity;

  public UpdateLinkClickListener(SplashActivity.LoadDataTask splash, Activity activity) {
    this.splash = splash;
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    try {
      // A link that cannot be parsed or opened throws here. The exception is caught and printed,
      // and the activity is left open.
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(splash.appData.updateLink));
      activity.startActivity(intent);
      // Finish runs only after startActivity has returned without an exception.
      activity.finish();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
