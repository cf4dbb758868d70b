/*
 * Shows one composer's profile list and lets the user reopen the same screen without the secure
 * window flag so screenshots work. The composer, the secure flag and shared app data arrive
 * through the ValueStore singleton. The video button re-puts them and starts a fresh copy of this
 * activity, usually after an interstitial ad is closed. That unsecured copy drops the title
 * dialog, tour and banner, and finishes itself on pause, so the next opening is secure again. A
 * first-run tour, kept on or off by a saved setting, walks through the title, the video button,
 * the edit button and then the first added profile.
 */
package com.dalterio.sam.fakedirect.ui;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.adapter.ProfileListAdapter;
import app.store.ValueStore;
import app.ui.ProfileStateListener;

import sdk.util.SdkUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.dalterio.sam.fakedirect.App;
import com.dalterio.sam.fakedirect.R;
import com.dalterio.sam.fakedirect.custom.LinearLayoutManagerWrapper;
import com.dalterio.sam.fakedirect.model.AppData;
import com.dalterio.sam.fakedirect.model.Composer;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class ProfileActivity extends AppCompatActivity {

    public Activity activity;
    public App app;

    public ViewGroup rootLayout;
    public ImageView backButton;
    public ImageView videoButton;
    public LinearLayout titleContainer;
    public TextView titleView;
    public ImageView titleExtraImage;
    public ImageView editImage;
    public RecyclerView contentRecycler;

    public Composer composer;
    public ProfileListAdapter adapter;

    public boolean secureMode;
    public ValueStore store;

    public InterstitialAd interstitialAd;
    public AdView adView;
    public AppData appData;

    public boolean tourEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        app = App.instance;
        store = ValueStore.getInstance();
        // Set by the splash screen; it may be null, and every ad check below treats null the same
        // as showAds being true.
        appData = store.get("com.dalterio.sam.fakedirect.extra.app.data",null);
        adView = app.getAdView();
        interstitialAd = app.getInterstitialAd();

        // Screenshots stay blocked unless this screen was reopened after the ad
        secureMode = store.remove("com.dalterio.sam.fakedirect.extra.sequre",true);
        if(secureMode)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_profile);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Tied to secureMode, so the unsecured copy never runs the tour or requests a result from
        // the add screen.
        tourEnabled = SdkUtils.getSetting(activity, "com.dalterio.sam.fakedirect.setting.tour.pa","true")
                .equals("true") && secureMode;

        // The composer is handed over through the store; without one the screen cannot fill its
        // title or list, so it finishes before any view is bound and later code can rely on a
        // non-null composer.
        composer = store.remove("com.dalterio.sam.fakedirect.extra.composer",null);
        if(composer == null) {
            finish();
            return;
        }


        rootLayout = findViewById(R.id.rootLayout);
        videoButton = findViewById(R.id.act_video);
        backButton = findViewById(R.id.act_back);
        titleContainer = findViewById(R.id.title_container);
        titleView = findViewById(R.id.title);
        titleExtraImage = findViewById(R.id.title_extra);
        editImage = findViewById(R.id.act_edit);
        contentRecycler = findViewById(R.id.content_recycler);


        // The indefinite snackbar stays until its Ok action is tapped; that action only closes it.
        if(!secureMode){
            Snackbar.make(rootLayout,
                    "Now you can take screenshots.", Snackbar.LENGTH_INDEFINITE)
                .setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { }}).show();
        }

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (secureMode) {

                    // Reopen this screen without the secure flag
                    final Intent intent = new Intent(activity, activity.getClass());
                    // No animation, so the secure copy appears to be swapped in place by the
                    // unsecured one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // A missing appData counts as showing ads, as in onResume.
                    if (appData == null || appData.showAds) {
                        // If an ad is ready, the relaunch waits until it is closed; otherwise a
                        // new load starts and the snackbar's Ok action relaunches anyway.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();

                                    // The values must be stored before startActivity, because the
                                    // new copy's onCreate reads and removes them; the composer is
                                    // put back since this copy's onCreate already removed it.
                                    store.put("com.dalterio.sam.fakedirect.extra.sequre",
                                            false);
                                    store.put("com.dalterio.sam.fakedirect.extra.composer",
                                            composer);
                                    startActivity(intent);

                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    // Loads the next interstitial so a later tap can show one
                                    // again.
                                    interstitialAd.loadAd(adRequest);

                                }
                            });
                            // The listener is set first so onAdClosed fires for this showing.
                            interstitialAd.show();

                        } else {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            interstitialAd.loadAd(adRequest);


                            Snackbar.make(rootLayout,
                                    "Error: Cant load Ad. review your network connection!",
                                    Snackbar.LENGTH_SHORT).setAction("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    store.put("com.dalterio.sam.fakedirect.extra.sequre",
                                            false);
                                    store.put("com.dalterio.sam.fakedirect.extra.composer",
                                            composer);
                                    startActivity(intent);

                                }
                            }).show();
                        }
                    } else {

                        // Ads are switched off remotely, so the relaunch happens at once.
                        store.put("com.dalterio.sam.fakedirect.extra.sequre", false);
                        store.put("com.dalterio.sam.fakedirect.extra.composer", composer);
                        startActivity(intent);
                    }
                } else {
                    // Already unsecured, so the tap only confirms it.
                    Snackbar.make(rootLayout, "You can take screenshots!", Snackbar.LENGTH_LONG).show();
                }


            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Title changes are only offered in secure mode and affect only this screen's views;
        // composer.title is never changed here.
        if (secureMode) {

            titleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(true);
                    builder.setItems(builder.getContext().getResources().getTextArray(R.array.title_options), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Item 0 goes back to the plain "Direct" title and hides the extra
                            // image, matching the rule used when the title is first set.
                            if (which == 0) {
                                titleView.setText("Direct");
                                titleExtraImage.setVisibility(View.INVISIBLE);
                            } else if (which == 1) {


                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                                dialogBuilder.setMessage("Enter New Title:");
                                final ViewGroup container = (ViewGroup) getLayoutInflater().inflate(R.layout.edit_title_layout, null, false);
                                dialogBuilder.setView(container);

                                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Reads the first child of the inflated layout as an
                                        // EditText, so edit_title_layout must keep that view
                                        // first.
                                        titleView.setText(((EditText) container.getChildAt(0)).getText());
                                        titleExtraImage.setVisibility(View.VISIBLE);
                                    }
                                });
                                dialogBuilder.show();
                            }
                        }
                    });
                    builder.show();
                }
            });

        }

        titleView.setText(composer.title);
        // The extra image is hidden only when the title is exactly "Direct".
        titleExtraImage.setVisibility(composer.title.equals("Direct") ?
                View.INVISIBLE : View.VISIBLE);

        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Profiles and adapter are handed to AddProfileActivity through the store so it
                // can change the same list and refresh this screen.
                store.put("com.dalterio.sam.fakedirect.extra.profiles", composer.profiles);
                store.put("com.dalterio.sam.fakedirect.extra.adapter", adapter);
                // Request code 5 is used only while the tour runs, so onActivityResult continues
                // the tour only then.
                if(tourEnabled)
                    startActivityForResult(
                            new Intent(activity, AddProfileActivity.class),
                            5);
                else
                    startActivity(new Intent(activity, AddProfileActivity.class));
            }
        });

        contentRecycler.setLayoutManager(new LinearLayoutManagerWrapper(activity));
        adapter = new ProfileListAdapter(composer);
        // Stable ids let the list keep rows matched to their items across the notifyItemChanged
        // calls made in onResume.
        adapter.setHasStableIds(true);
        contentRecycler.setAdapter(adapter);



        // Three prompts shown one after another: title, video button, then edit button.
        if(tourEnabled) {
            MaterialTapTargetSequence tourSequence = new MaterialTapTargetSequence();

            MaterialTapTargetPrompt.Builder options = createTourPrompt();
            options.setTarget(titleView);
            options.setPrimaryText("Direct Title!");
            options.setSecondaryText("Do you remember Composer title? Here it is.\n\n" +
                    "You can change it temporary by taping on title and choose New Title.\n\n" +
                    "If you want change it permanently you must edit the Composer.");
            options.setCaptureTouchEventOnFocal(true);
            tourSequence.addPrompt(options.create());

            options = createTourPrompt();
            options.setTarget(videoButton);
            options.setPrimaryText("Take Screenshot!");
            options.setSecondaryText("By default, the screenshot is disabled. but you can take a screenshot by tapping on this, whenever you want.\n\n" +
                    "This will show you an Ad. Although our program is free, but we need to display Ads to stay that way.\n\n" +
                    "So once you've successfully viewed the ad, you can take a screenshot.\n\n" +
                    "If you exit the screenshot screen, you must repeat this process.");
            options.setCaptureTouchEventOnFocal(true);
            tourSequence.addPrompt(options.create());

            options = createTourPrompt();
            options.setTarget(editImage);
            options.setPrimaryText("Add your first Profile!");
            options.setSecondaryText("Tap this to add a Profile, its similar to what you did before.\n\n" +
                    "But remember we are in Profile/Direct screen.");
            // This last prompt is not auto-dismissed, steering the user on to the edit button.
            options.setAutoDismiss(false);
            tourSequence.addPrompt(options.create());

            tourSequence.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Continues the tour only after an add screen started from the tour and only if at least
        // one profile now exists.
        if(requestCode == 5 && composer.profiles.size() > 0) {
            // Wait for the list to lay out the new item before pointing the tour at it
            contentRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removed first so the prompt is built for a single layout pass only.
                    contentRecycler.removeOnLayoutChangeListener(this);
                    LinearLayoutManager layoutManager = (LinearLayoutManager)contentRecycler.getLayoutManager();
                    if(layoutManager != null){
                        // Position 1 is taken as the first profile row, matching the offset of one
                        // used in onResume.
                        View view = layoutManager.findViewByPosition(1);
                        if(view != null) {
                            MaterialTapTargetPrompt.Builder options = createTourPrompt();
                            options.setTarget(view);
                            options.setPrimaryText("Options every where!");
                            options.setSecondaryText("Tap on item to enter Message screen.\n\n" +
                                    "Hold on item to see Profile item options! including : edit, add before/after and remove Profile.");
                            options.setAutoDismiss(true);
                            options.setCaptureTouchEventOnFocal(true);
                            options.setPromptFocal(new RectanglePromptFocal());
                            options.setPromptStateChangeListener(new ProfileStateListener(ProfileActivity.this));
                            options.create().show();

                            // The tour is switched off in memory and in saved settings only once
                            // this final prompt is shown; if the row was not found, the tour stays
                            // on.
                            tourEnabled = false;
                            SdkUtils.saveSetting(activity, "com.dalterio.sam.fakedirect.setting.tour.pa", "false");

                        }
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A position left by another screen marks an edited profile; -1 means nothing changed. A
        // stored 0 refreshes row 1, as the list rows sit one past the profile index.
        int position = store.remove("com.dalterio.sam.fakedirect.extra.update.position",-1);
        if( position > -1) adapter.notifyItemChanged(position+1);

        // The banner is attached only in secure mode and only when ads are allowed or the app data
        // is missing.
        if(secureMode) {
            if (appData == null || appData.showAds)
                app.attachAdView((LinearLayout) rootLayout);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The unsecured copy closes as soon as it leaves the foreground, without a transition, so
        // screenshots need a fresh relaunch each time.
        if (!secureMode) {
            overridePendingTransition(0, 0);
            finish();
        }
    }

    /**
     * Builds the shared style of every tour prompt: the theme's purple with alpha 0xe0 (224 of
     * 255, about 88% opaque) and dismissal by the back button.
     */
    public final MaterialTapTargetPrompt.Builder createTourPrompt(){

        int color = ContextCompat.getColor(activity, R.color.md_deep_purple_300);
        int customColor = Color.argb(0xe0,
                Color.red(color),Color.green(color),Color.blue(color));
        MaterialTapTargetPrompt.Builder prompt = new MaterialTapTargetPrompt.Builder(activity);
        prompt.setBackgroundColour(customColor);
        prompt.setBackButtonDismissEnabled(true);
        return prompt;

    }
}
