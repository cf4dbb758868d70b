/*
 * Loads app state on a background task, then either offers an update or starts the composer
 * screen. The task reads remote config values into an AppData stored in ValueStore, loads the
 * saved composers list once per process, and on first run switches on each screen's tour setting.
 * Back on the main thread, it compares the remote versionCode with the installed one and shows an
 * update dialog whose dismissal carries on to the ComposerLauncher, or runs the launcher at once.
 */
package com.dalterio.sam.fakedirect.ui;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import app.store.ValueStore;
import app.ui.ComposerLauncher;
import app.ui.DismissDialogListener;
import app.ui.SplashDismissListener;
import app.ui.UpdateLinkClickListener;

import sdk.util.SdkUtils;

import com.dalterio.sam.fakedirect.R;
import com.dalterio.sam.fakedirect.model.AppData;
import com.dalterio.sam.fakedirect.model.Composer;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.cheshmak.android.sdk.core.config.CheshmakConfig;

public class SplashActivity extends AppCompatActivity {

    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        activity = this;

        // Ensures the shared store exists on the main thread before the background task uses it.
        ValueStore.getInstance();

        new LoadDataTask(this).execute();
    }

    /**
     * Static, with a weak context reference, so the running task does not keep the activity alive;
     * once the activity is gone it loads nothing and launches nothing.
     */
    public static class LoadDataTask extends AsyncTask<Void, Void, Void> {

        public WeakReference<Context> contextRef;
        public AppData appData;

        public LoadDataTask(Context context) {
            this.contextRef = new WeakReference<>(context);
            appData = null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Void doInBackground(Void... voids) {

            Context context = contextRef.get();
            ValueStore store = ValueStore.getInstance();
            if(context != null) {
                // Remote defaults are versionCode 1, an empty update link, no forced update and
                // ads shown.
                appData = new AppData(CheshmakConfig.getInt("versionCode",1),
                        CheshmakConfig.getString("updateLink",""),
                        CheshmakConfig.getBoolean("forceUpdate",false),
                        CheshmakConfig.getBoolean("showAds",true));
                store.put("com.dalterio.sam.fakedirect.extra.app.data",appData);

                // A list already held in the store is kept, so the file is read only when the
                // store lacks one.
                if (!store.contains("com.dalterio.sam.fakedirect.extra.composers")) {
                    List<Composer> composers = null;

                    // Any failure, such as a missing file on first run or unreadable data, leaves
                    // composers null, which is stored as an empty list.
                    try (FileInputStream fis = context.openFileInput("composers.obj");
                         ObjectInputStream ois = new ObjectInputStream(fis)) {
                        composers = (List<Composer>) ois.readObject();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    store.put("com.dalterio.sam.fakedirect.extra.composers", composers == null ?
                            new ArrayList<Composer>() : composers);

                }

                // First run: turn on the tour of every screen once
                if(SdkUtils.getSetting(context, "com.dalterio.sam.fakedirect.setting.tour","true")
                        .equals("true")){
                    // Each screen's own tour flag is turned on, including the "pa" flag
                    // ProfileActivity reads; the main flag is then set to false so this runs once.
                    SdkUtils.saveSetting(context, "com.dalterio.sam.fakedirect.setting.tour.ca","true");
                    SdkUtils.saveSetting(context, "com.dalterio.sam.fakedirect.setting.tour.aca","true");
                    SdkUtils.saveSetting(context, "com.dalterio.sam.fakedirect.setting.tour.pa","true");
                    SdkUtils.saveSetting(context, "com.dalterio.sam.fakedirect.setting.tour.apa","true");
                    SdkUtils.saveSetting(context, "com.dalterio.sam.fakedirect.setting.tour.ma","true");
                    SdkUtils.saveSetting(context, "com.dalterio.sam.fakedirect.setting.tour","false");
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            // Assumes the context is an Activity, as the constructor is given the splash activity.
            Activity activity = (Activity) contextRef.get();


            ComposerLauncher composerLauncher = new ComposerLauncher(this,activity);

            if(activity != null) {
                // The versionCode is compared with the installed one, so the remote default of 1
                // never shows the dialog.
                int installed = 1;
                try {
                    // If the package lookup fails, installed stays 1.
                    installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                // For example, a remote versionCode of 12 with 10 installed shows the dialog; its
                // dismiss listener receives the launcher so startup continues after it closes. A
                // null appData or an equal or lower version launches directly.
                if(appData != null && appData.versionCode > installed){

                    new AlertDialog.Builder(activity)
                            .setTitle("Update Available!")
                            .setMessage("Please update to last version")
                            .setPositiveButton("Update",new UpdateLinkClickListener(this,activity))
                            .setNegativeButton("Cancel",new DismissDialogListener(this))
                            .setOnDismissListener(new SplashDismissListener(this,activity,composerLauncher))
                            .show();

                }else {
                    composerLauncher.run();
                }
            }

        }


    }




}
