/*
 * Closes the dialog on any button press and keeps no state.
 */
package app.ui;

import android.content.DialogInterface;

import com.dalterio.sam.fakedirect.ui.SplashActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener {
  /**
   * The argument is ignored.
   */
  public DismissDialogListener(SplashActivity.LoadDataTask splash) {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
