/*
 * Makes the profile screen's ad view visible once its tap-target prompt ends.
 */
package app.ui;

import android.view.View;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

import com.dalterio.sam.fakedirect.ui.ProfileActivity;

/**
 * Shows the ad view when the tour prompt is dismissed or finished.
 */
public class ProfileStateListener implements MaterialTapTargetPrompt.PromptStateChangeListener {
  public final ProfileActivity activity;

  public ProfileStateListener(ProfileActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int newState) {
    // Both end states count, so the ad appears whether the user finished the prompt or closed it.
    // Any other state change leaves the ad as it is.
    if(newState == MaterialTapTargetPrompt.STATE_DISMISSED || newState == MaterialTapTargetPrompt.STATE_FINISHED) {
      activity.adView.setVisibility(View.VISIBLE);
    }
  }
}
