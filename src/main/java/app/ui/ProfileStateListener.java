package app.ui;

import android.view.View;

import panel.Panel;

import com.dalterio.sam.fakedirect.ui.ProfileActivity;

/**
 * Shows the ad view when the panel reaches state 6 or 4.
 */
public class ProfileStateListener implements Panel.OnStateChangeListener {
  public final ProfileActivity activity;

  public ProfileStateListener(ProfileActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onStateChanged(Panel panel, int newState) {
    // Other states leave the ad view's visibility as it was.
    if(newState == 6 || newState == 4) {
      activity.adView.setVisibility(View.VISIBLE);
    }
  }
}
