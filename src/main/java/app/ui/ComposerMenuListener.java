/*
 * Handles picks from the composer's navigation menu by item id: restart the tour, open the about
 * screen or open a web page.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import sdk.util.SdkUtils;
import menu.NavMenu;
import menu.item.NavMenuItem;

import com.dalterio.sam.fakedirect.ui.AboutActivity;
import com.dalterio.sam.fakedirect.ui.ComposerActivity;
import com.dalterio.sam.fakedirect.ui.SplashActivity;

public class ComposerMenuListener implements NavMenu.OnMenuItemSelectedListener {
  public final ComposerActivity activity;

  public ComposerMenuListener(ComposerActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onMenuItemSelected(View view, int position, NavMenuItem item) {
    // Ids other than 0, 1 and 2 do nothing, yet the method still returns true, marking every
    // selection as handled.
    long id = item.getId();
    if (id == 0) {
      // Restart the tour
      SdkUtils.saveSetting(activity.context, "com.dalterio.sam.fakedirect.setting.tour", "true");
      Intent intent = new Intent(activity.context, SplashActivity.class);
      activity.startActivity(intent);
      // Finishing removes the composer, so Back from the splash does not return to it.
      activity.finish();
    } else if (id == 1) {
      // About screen
      Intent intent = new Intent(activity.context, AboutActivity.class);
      activity.startActivity(intent);
    } else if (id == 2) {
      // Open the web page
      Intent browserIntent = new Intent(Intent.ACTION_VIEW);
      browserIntent.setData(Uri.parse("https://app-site.example/"));
      // If no app can handle the link, startActivity throws, and nothing here catches it.
      activity.startActivity(browserIntent);
    }
    return true;
  }
}
