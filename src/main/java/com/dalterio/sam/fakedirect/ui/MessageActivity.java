/*
 * Shows one profile's conversation and lets the user add messages of several types. Each type is
 * added by putting profile.messages into the shared ValueStore and starting a separate activity
 * chosen by type and side. onCreate takes the profile, composer avatar and composer time out of
 * the store, binds the views, and wires each footer button to a popup. That popup is either the
 * two-sided picker from showTypePopup or, for the sticker button, a four-entry popup that leads to
 * that picker. All popups share the popupWindow and layoutListener fields: each new popup replaces
 * the registered layout listener, and onStop removes it. A secure instance blocks screen capture,
 * and its video button relaunches this class as a capture-allowed copy, sometimes behind an
 * interstitial ad; that copy finishes itself as soon as it is paused.
 */
package com.dalterio.sam.fakedirect.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import sdk.util.SdkUtils;
import app.chat.adapter.MessageAdapter;
import app.store.ValueStore;
import app.ui.ClickAndRunListener;
import app.ui.ClickDelayedAction;
import app.ui.ClickDelayedActionB;
import app.ui.ClickDelayedActionC;
import app.ui.ClickDelayedActionD;
import app.ui.ClickThenRunListener;
import app.ui.CenteredPopupShower;
import app.ui.DelayedPopupDismisser;
import app.ui.PopupAutoDismissOnLayout;
import app.ui.PopupDismissOnLayout;
import app.ui.PopupPositionerClamped;
import app.ui.PopupState;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.dalterio.sam.fakedirect.App;
import com.dalterio.sam.fakedirect.R;
import com.dalterio.sam.fakedirect.custom.LinearLayoutManagerWrapper;
import com.dalterio.sam.fakedirect.model.AppData;
import com.dalterio.sam.fakedirect.model.BitmapWrapper;
import com.dalterio.sam.fakedirect.model.Profile;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import java.util.Calendar;

/**
 * Fields are public; the static showTypePopup reads and replaces popupWindow and layoutListener
 * through its sourceActivity argument, and several helper objects in the click and popup code are
 * constructed with this activity.
 */
public class MessageActivity extends AppCompatActivity {

    // Helper methods.
    //
    public static void showTypePopup(MessageActivity sourceActivity,
                              View sourceView,
                              View.OnClickListener leftListener,
                              View.OnClickListener rightListener) {
        // Clear previous popup checks.
        if (sourceActivity.layoutListener != null) {
            // Only one layout listener stays registered at a time: the previous popup's listener
            // is removed before the new one is added, otherwise each popup shown would leave one
            // more listener on rootLayout's tree observer.
            sourceActivity.rootLayout.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(sourceActivity.layoutListener);
        }

        // Create global popup check.
        sourceActivity.layoutListener = new PopupDismissOnLayout(sourceActivity);

        // Add global popup check.
        sourceActivity.rootLayout.getViewTreeObserver()
            .addOnGlobalLayoutListener(sourceActivity.layoutListener);

        // Instantiate popup view.
        View popupView = LayoutInflater.from(sourceActivity.activity)
            .inflate(R.layout.popup_composer_type, null, false);

        // Hide popup initially.
        popupView.setVisibility(View.INVISIBLE);

        // Closes the popup once a side is picked.
        PopupState dismissPopup = new PopupState(sourceActivity);

        // Add click listener to the left button.
        if (leftListener != null) {
            // Both buttons share the single PopupState built from the activity; the left button
            // wraps the caller's listener in ClickThenRunListener and the right one in
            // ClickAndRunListener. A null listener leaves that button with no click handler at
            // all.
            popupView.findViewById(R.id.left).setOnClickListener(
                new ClickThenRunListener(
                    sourceActivity, leftListener, dismissPopup));
        }

        // Add click listener to the right button.
        if (rightListener != null) {
            // The right button is wired independently of the left one, so a caller may pass only
            // one side.
            popupView.findViewById(R.id.right).setOnClickListener(
                    new ClickAndRunListener(
                            sourceActivity, rightListener, dismissPopup));
        }

        // Create popup.
        sourceActivity.popupWindow = new PopupWindow();

        // Set content view.
        sourceActivity.popupWindow.setContentView(popupView);

        // Set width and height.
        sourceActivity.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT in both directions sizes the window to the measured popup layout; the view
        // was inflated with a null parent, so the root attributes of the layout file are not
        // applied as layout params.
        sourceActivity.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Touches bottom activity focus.
        sourceActivity.popupWindow.setOutsideTouchable(true);
        // A focusable popup receives key input, so the back key closes it, and with outside
        // touches enabled a tap outside the window is reported to the popup, which closes it
        // instead of passing the tap to the activity below.
        sourceActivity.popupWindow.setFocusable(true);

        // Disable clipping.
        sourceActivity.popupWindow.setClippingEnabled(false);

        // Animation style.
        sourceActivity.popupWindow.setAnimationStyle(R.style.ComposerPopupWindowTheme);

        // Show popup.
        sourceActivity.popupWindow.showAtLocation(
                sourceView, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);

        // Calculate popup position.
        popupView.post(new CenteredPopupShower(sourceActivity, popupView, sourceView));
    }

    // Variables.
    //
    public Activity activity;
    // Execution.
    // View tree listener.
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    // Popup window.
    public PopupWindow popupWindow;
    // Configurations.
    // Secure flag.
    public boolean secure;
    // Data.
    public App app;
    /**
     * Shared store for handing objects between activities; keys are the
     * "com.dalterio.sam.fakedirect.extra.*" strings below.
     */
    public ValueStore extrasStore;
    /**
     * Read with get rather than remove, so it stays in the store; a null value counts as ads
     * enabled both in the video button and in onResume.
     */
    public AppData appData;
    /**
     * Taken out of the store in onCreate; profile.messages is both the adapter's data and the
     * value put under the messages key before any add-message activity starts, and onResume
     * re-renders the adapter on return.
     */
    public Profile profile;
    /**
     * Null until onCreate creates it; the info button checks for null, and onResume locks on this
     * object while refreshing it.
     */
    public MessageAdapter adapter;
    /**
     * Handed to the adapter and put back into the store, together with composerTime and profile,
     * when the video button relaunches this class.
     */
    public BitmapWrapper composerAvatar;
    public Calendar composerTime;
    /**
     * The banner and the interstitial come from App rather than being created here; the
     * interstitial is reloaded after each show and after each failed check.
     */
    public AdView adView;
    public InterstitialAd interstitialAd;
    // Views.
    public ViewGroup rootLayout;
    /**
     * True only when the stored tour setting is "true" and the instance is secure; the
     * capture-allowed copy never runs the tour. It is set to false again when the sequence
     * completes.
     */
    public boolean showTour;
    public ImageView videoButton;
    public ImageView backButton;
    public View avatarBorder;
    public ImageView avatarView;
    public TextView usernameView;
    public ImageView verifiedIcon;
    public ImageView infoButton;
    public RecyclerView contentRecycler;
    /**
     * Used only as the target of the second tour prompt.
     */
    public LinearLayout footer;
    public ImageView cameraButton;
    public EditText messageInput;
    public ImageView voiceButton;
    public ImageView galleryButton;
    /**
     * Anchor for the side pickers of all four subtypes opened from the sticker popup, not only for
     * its own popup.
     */
    public ImageView stickerButton;
    /**
     * Visible only while messageInput holds text; the TextWatcher below switches it.
     */
    public TextView sendButton;

    // Activity life cycle.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init activity.
        activity = this;
        // Read from the static App.instance; if that were null, the getAdView call below would
        // throw.
        app = App.instance;
        extrasStore = ValueStore.getInstance();
        appData = extrasStore.get("com.dalterio.sam.fakedirect.extra.app.data", null);
        adView = app.getAdView();
        interstitialAd = app.getInterstitialAd();

        // Set secure flag (disable screenshot and screen capture). Default is true.
        secure = extrasStore.remove("com.dalterio.sam.fakedirect.extra.sequre", true);

        // Prevent user from taking "screenshot" and "screen capture".
        if (secure) {
            // Set secure window flag.
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Set content view.
        setContentView(R.layout.activity_message);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Should MessageActivity do tour automatically. [true, false].
        showTour = SdkUtils.getSetting(
                activity, "com.dalterio.sam.fakedirect.setting.tour.ma", "true").equals("true") && secure;

        // Get profile and composer information from extra.
        composerAvatar = extrasStore.remove("com.dalterio.sam.fakedirect.extra.composer_avatar", null);
        // Taken with remove, like the secure flag; the video button puts the same three keys back
        // before it starts the copy, because the copy's onCreate reads them again.
        composerTime = extrasStore.remove("com.dalterio.sam.fakedirect.extra.composer", null);
        profile = extrasStore.remove("com.dalterio.sam.fakedirect.extra.profile", null);

        // Exit if profile or composer was not valid.
        if (composerAvatar == null || composerTime == null || profile == null) {
            // Close activity immediately.
            finish();
            // Returning leaves every view field null. An activity finished inside onCreate goes
            // straight to onDestroy without onResume, onPause or onStop, so those methods can use
            // the fields without null checks.
            return;
        }

        // Bind views.
        rootLayout = findViewById(R.id.rootLayout);
        videoButton = findViewById(R.id.act_video);
        backButton = findViewById(R.id.act_back);
        avatarBorder = findViewById(R.id.avatar_border);
        avatarView = findViewById(R.id.avatar);
        usernameView = findViewById(R.id.username);
        verifiedIcon = findViewById(R.id.verified);
        infoButton = findViewById(R.id.act_info);
        contentRecycler = findViewById(R.id.content_recycler);
        footer = findViewById(R.id.footer);
        cameraButton = findViewById(R.id.camera_sticker);
        messageInput = findViewById(R.id.message);
        voiceButton = findViewById(R.id.voice);
        galleryButton = findViewById(R.id.gallery);
        stickerButton = findViewById(R.id.sticker);
        sendButton = findViewById(R.id.send);

        // Show a hint to tell that user can now take screenshots.
        if (!secure) {
            // Only the capture-allowed copy shows this bar. It stays until dismissed, and tapping
            // its "Ok" action does nothing beyond closing it.
            Snackbar snackbar = Snackbar.make(rootLayout,
                "Now you can take screenshots.", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Intended empty.
                }
            });
            snackbar.show();
        }

        // In a secure instance this starts a capture-allowed copy of the same activity on top of
        // this one; in the copy it only reports that capture is already allowed.
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secure) {
                    // Save current profile in extra.
                    extrasStore.put("com.dalterio.sam.fakedirect.extra.sequre", false);
                    // The copy's onCreate reads these keys, so they must be stored before
                    // startActivity. The false under "sequre" makes the copy skip FLAG_SECURE, the
                    // tour and the banner.
                    extrasStore.put("com.dalterio.sam.fakedirect.extra.composer_avatar", composerAvatar);
                    extrasStore.put("com.dalterio.sam.fakedirect.extra.composer", composerTime);
                    extrasStore.put("com.dalterio.sam.fakedirect.extra.profile", profile);

                    // getClass() relaunches this exact class. No animation here, together with
                    // overridePendingTransition(0, 0) in the copy's onPause, keeps the switch free
                    // of transitions in both directions.
                    final Intent i = new Intent(activity, activity.getClass());
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    // A missing appData counts as showing ads, as in onResume.
                    if (appData == null || appData.showAds) {
                        // Show Ad if loaded otherwise try to load it!
                        if (interstitialAd.isLoaded()) {
                            // Starting the copy waits until the user closes the ad. This listener
                            // replaces any earlier one on the shared interstitial, and a new ad is
                            // requested right after so the next tap may find one loaded.
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();

                                    // Launch new activity.
                                    startActivity(i);

                                    // Request another ad.
                                    interstitialAd.loadAd(new AdRequest.Builder().build());
                                }
                            });

                            // Reached only after isLoaded returned true; otherwise the else branch
                            // requests an ad and offers the launch through the snackbar.
                            interstitialAd.show();
                        } else {
                            // Request another ad.
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                            // The copy's flag waits for "Ok", so a bar that goes away without it
                            // leaves the next launch secure.
                            extrasStore.remove("com.dalterio.sam.fakedirect.extra.sequre", null);

                            // Notify user about not loaded Ad.
                            Snackbar snackbar = Snackbar.make(rootLayout,
                                    "Error: Cant load Ad. review your network connection!", Snackbar.LENGTH_LONG);
                            // "Ok" restores only the flag, because the other three keys were
                            // already put above, and then starts the copy without an ad.
                            snackbar.setAction("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    extrasStore.put("com.dalterio.sam.fakedirect.extra.sequre", false);
                                    startActivity(i);
                                }
                            });
                            snackbar.show();
                        }
                    } else {
                        // With ads turned off in appData, the copy starts at once.
                        startActivity(i);
                    }
                } else {
                    // Notify user that is now able to take "screenshot".
                    Snackbar.make(rootLayout,
                        "You can take screenshots!", Snackbar.LENGTH_LONG)
                        .show();
                }
            }
        });

        // Setup back listener.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set canceled result and close activity.
                setResult(Activity.RESULT_CANCELED);
                // The result is set before finish so the calling activity receives RESULT_CANCELED
                // from this button.
                finish();
            }
        });

        // Set avatar ring by story state.
        if (profile.storyState == 0) {
            // 0 clears the ring, 1 selects the unseen ring and 2 the seen ring; any other value
            // leaves the background defined in the layout.
            avatarBorder.setBackground(null);
        } else if (profile.storyState == 1) {
            avatarBorder.setBackground(ContextCompat.getDrawable(activity, R.drawable.ring_unseen));
        } else if (profile.storyState == 2) {
            avatarBorder.setBackground(ContextCompat.getDrawable(activity, R.drawable.ring_seen));
        }

        // Set profile avatar.
        profile.avatar.loadIntoView(activity, avatarView);

        // Set profile username.
        usernameView.setText(profile.username);

        // Set profile verified status.
        verifiedIcon.setVisibility(profile.verified ? View.VISIBLE : View.INVISIBLE);

        // Only re-renders the list from the adapter's current data; nothing is reloaded from the
        // store.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Setup linear layout manager.
        final LinearLayoutManager layoutManager = new LinearLayoutManagerWrapper(activity);
        // The list is not reversed but stacked from the end: items keep top-to-bottom order, and
        // when there are too few to fill the screen they sit at the bottom next to the footer.
        layoutManager.setReverseLayout(false);
        layoutManager.setStackFromEnd(true);

        // Setup message content recycler view.
        contentRecycler.setLayoutManager(layoutManager);
        // The adapter receives the profile's list object itself, so notifyDataSetChanged in
        // onResume renders whatever that list holds at that moment.
        adapter = new MessageAdapter(composerAvatar, composerTime, profile.avatar, profile.messages);
        // Stable ids (MessageAdapter overrides getItemId).
        adapter.setHasStableIds(true);
        // setHasStableIds must come before setAdapter, because RecyclerView throws if stable ids
        // change while an observer is registered.
        contentRecycler.setAdapter(adapter);

        // Add text watcher to message input.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Intended empty.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Intended empty.
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty versus empty switches the footer between two states. With text, the
                // camera icon becomes a sticker icon and send replaces voice, gallery and sticker.
                // Clearing the text, as onResume does, restores the first state. Example: typing
                // "a" hides three buttons; deleting it shows them again.
                if (s.length() > 0) {
                    // If length is positive, camera button transformed to sticker button.
                    cameraButton.setImageResource(R.drawable.direct_sticker_in_circle);
                    // Hide few interaction buttons.
                    voiceButton.setVisibility(View.GONE);
                    galleryButton.setVisibility(View.GONE);
                    stickerButton.setVisibility(View.GONE);
                    // Show send button.
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    // Transform sticker button to camera button.
                    cameraButton.setImageResource(R.drawable.filled_camera);
                    // Show needed interaction buttons.
                    voiceButton.setVisibility(View.VISIBLE);
                    galleryButton.setVisibility(View.VISIBLE);
                    stickerButton.setVisibility(View.VISIBLE);
                    // Hide send button.
                    sendButton.setVisibility(View.GONE);
                }
            }
        });

        // Set click listener on voice button.
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Voice: the picker's left action starts AddMTPT2Activity and the right one starts
                // AddMFPT2Activity. Both first put profile.messages under the messages key.
                showTypePopup(MessageActivity.this, voiceButton,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Save messages in extra.
                            extrasStore.put("com.dalterio.sam.fakedirect.extra.messages", profile.messages);

                            // Start activity to add voice message.
                            startActivity(new Intent(activity, AddMTPT2Activity.class));
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Save messages in extra.
                            extrasStore.put("com.dalterio.sam.fakedirect.extra.messages", profile.messages);

                            // Start activity to add voice fc message.
                            startActivity(new Intent(activity, AddMFPT2Activity.class));
                        }
                    });
            }
        });

        // Set click listener on gallery button.
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gallery: the same pattern with AddMTPT3Activity for the left side and
                // AddMFPT3Activity for the right side.
                showTypePopup(MessageActivity.this, galleryButton,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Save messages in extra.
                                extrasStore.put("com.dalterio.sam.fakedirect.extra.messages", profile.messages);

                                // Start activity to add image message.
                                startActivity(new Intent(activity, AddMTPT3Activity.class));
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Save messages in extra.
                                extrasStore.put("com.dalterio.sam.fakedirect.extra.messages", profile.messages);

                                // Start activity to add image fc message.
                                startActivity(new Intent(activity, AddMFPT3Activity.class));
                            }
                        });
            }
        });

        // Set click listener on sticker button.
        final View.OnClickListener postListener = new View.OnClickListener() {
            // The four subtype listeners are created once, before the sticker button is wired, so
            // every sticker popup reuses them. Each one anchors its side picker on stickerButton
            // rather than on the tapped popup entry. Post uses AddMTPT7Activity for the left side
            // and AddMFPT7Activity for the right.
            @Override
            public void onClick(View view) {
                showTypePopup(MessageActivity.this, stickerButton,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Save messages in extra.
                                extrasStore.put("com.dalterio.sam.fakedirect.extra.messages", profile.messages);

                                // Start activity to add post message.
                                startActivity(new Intent(activity, AddMTPT7Activity.class));
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Save messages in extra.
                                extrasStore.put("com.dalterio.sam.fakedirect.extra.messages", profile.messages);

                                // Start activity to add post fc message.
                                startActivity(new Intent(activity, AddMFPT7Activity.class));
                            }
                        });
            }
        };
        // Story: AddMTPT6Activity for the left side and AddMFPT6Activity for the right.
        final View.OnClickListener storyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypePopup(MessageActivity.this, stickerButton,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Save messages in extra.
                                extrasStore.put("com.dalterio.sam.fakedirect.extra.messages", profile.messages);

                                // Start activity to add story message.
                                startActivity(new Intent(activity, AddMTPT6Activity.class));
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Save messages in extra.
                                extrasStore.put("com.dalterio.sam.fakedirect.extra.messages", profile.messages);

                                // Start activity to add story fc message.
                                startActivity(new Intent(activity, AddMFPT6Activity.class));
                            }
                        });
            }
        };
        // Igtv: AddMTPT5Activity for the left side and AddMFPT5Activity for the right.
        final View.OnClickListener igtvListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypePopup(MessageActivity.this, stickerButton,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Save messages in extra.
                                extrasStore.put("com.dalterio.sam.fakedirect.extra.messages", profile.messages);

                                // Start activity to add igtv message.
                                startActivity(new Intent(activity, AddMTPT5Activity.class));
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Save messages in extra.
                                extrasStore.put("com.dalterio.sam.fakedirect.extra.messages", profile.messages);

                                // Start activity to add igtv fc message.
                                startActivity(new Intent(activity, AddMFPT5Activity.class));
                            }
                        });
            }
        };
        // Heart: AddMTPT4Activity for the left side and AddMFPT4Activity for the right.
        final View.OnClickListener heartListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypePopup(MessageActivity.this, stickerButton,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Save messages in extra.
                                extrasStore.put("com.dalterio.sam.fakedirect.extra.messages", profile.messages);

                                // Start activity to add heart message.
                                startActivity(new Intent(activity, AddMTPT4Activity.class));
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Save messages in extra.
                                extrasStore.put("com.dalterio.sam.fakedirect.extra.messages", profile.messages);

                                // Start activity to add heart fc message.
                                startActivity(new Intent(activity, AddMFPT4Activity.class));
                            }
                        });
            }
        };

        // Builds the four-entry popup (post, story, igtv, heart) in the same steps as
        // showTypePopup, but with PopupAutoDismissOnLayout, the message-type layout and style, and
        // PopupPositionerClamped. All four entries share one DelayedPopupDismisser, and each
        // passes its subtype listener to its own ClickDelayedAction class. Choosing an entry leads
        // to showTypePopup, which replaces layoutListener and popupWindow again.
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear previous popup checks.
                if (MessageActivity.this.layoutListener != null) {
                    // Same rule as in showTypePopup: the previous layout listener is removed
                    // before this popup registers its own.
                    MessageActivity.this.rootLayout.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(MessageActivity.this.layoutListener);
                }

                // Create global popup check.
                MessageActivity.this.layoutListener = new PopupAutoDismissOnLayout(MessageActivity.this);

                // Add global popup check.
                MessageActivity.this.rootLayout.getViewTreeObserver()
                        .addOnGlobalLayoutListener(MessageActivity.this.layoutListener);

                // Instantiate popup view.
                View popupView = LayoutInflater.from(activity)
                        .inflate(R.layout.popup_message_type, null, false);

                // Hide popup initially.
                popupView.setVisibility(View.INVISIBLE);

                // Popup auto dismiss.
                final DelayedPopupDismisser autoDismiss = new DelayedPopupDismisser(MessageActivity.this);

                // Add click listener to post button.
                popupView.findViewById(R.id.post).setOnClickListener(
                        new ClickDelayedAction(MessageActivity.this, autoDismiss, postListener));

                // Add click listener to story button.
                popupView.findViewById(R.id.story).setOnClickListener(
                        new ClickDelayedActionB(MessageActivity.this, autoDismiss, storyListener));

                // Add click listener to igtv button.
                popupView.findViewById(R.id.igtv).setOnClickListener(
                        new ClickDelayedActionC(MessageActivity.this, autoDismiss, igtvListener));

                // Add click listener to heart button.
                popupView.findViewById(R.id.heart).setOnClickListener(
                        new ClickDelayedActionD(MessageActivity.this, autoDismiss, heartListener));

                // Create popup.
                MessageActivity.this.popupWindow = new PopupWindow();

                // Set content view.
                MessageActivity.this.popupWindow.setContentView(popupView);

                // Set width and height.
                MessageActivity.this.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                // Sized to the measured content of the inflated message-type layout, as in
                // showTypePopup.
                MessageActivity.this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                // Touches bottom activity focus.
                MessageActivity.this.popupWindow.setOutsideTouchable(true);
                // The popup is focusable and receives outside touches, as in showTypePopup. It is
                // then shown centered on the tapped button's window while still INVISIBLE, and the
                // PopupPositionerClamped posted to the popup view runs only after layout, when the
                // view's size is known.
                MessageActivity.this.popupWindow.setFocusable(true);

                // Disable clipping.
                MessageActivity.this.popupWindow.setClippingEnabled(false);

                // Animation style.
                MessageActivity.this.popupWindow.setAnimationStyle(R.style.MessagePopupWindowTheme);

                // Show popup.
                MessageActivity.this.popupWindow.showAtLocation(
                        view, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);

                // Calculate popup position.
                popupView.post(new PopupPositionerClamped(MessageActivity.this, popupView, view));
            }
        });

        // Set click listener on send button.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Send appears only when there is text. Both sides put the messages list and the
                // current input text into the store, then start AddMTPT1Activity or
                // AddMFPT1Activity. The input is not cleared here; onResume clears it on return.
                showTypePopup(MessageActivity.this, sendButton,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Save messages in extra.
                                extrasStore.put("com.dalterio.sam.fakedirect.extra.messages", profile.messages);
                                // Save message text.
                                extrasStore.put("com.dalterio.sam.fakedirect.extra.message.message",
                                        messageInput.getText().toString());

                                // Start activity to add text message.
                                startActivity(new Intent(activity, AddMTPT1Activity.class));
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Save messages in extra.
                                extrasStore.put("com.dalterio.sam.fakedirect.extra.messages", profile.messages);
                                // Save message text.
                                extrasStore.put("com.dalterio.sam.fakedirect.extra.message.message",
                                        messageInput.getText().toString());

                                // Start activity to add text fc message.
                                startActivity(new Intent(activity, AddMFPT1Activity.class));
                            }
                        });
            }
        });

        // The tour has five prompts in this order: message input, footer, voice, gallery, sticker.
        // It runs only on a secure instance whose tour setting is still "true".
        if (showTour) {
            final MaterialTapTargetSequence tour = new MaterialTapTargetSequence();
            // Each prompt gets a fresh builder from createTourOptions, so every prompt has the
            // same color, back-key dismissal and focal touch capture.
            MaterialTapTargetPrompt.Builder textTarget = createTourOptions();
            textTarget.setTarget(messageInput);
            textTarget.setPrimaryText("Text!");
            textTarget.setSecondaryText("Tap here to write a text message.\n\n" +
                    "After writing some text a send button appear! " +
                    "Tap on it to compose a text message.");
            // The input and the footer are wide, so they use a rectangular focal; the three button
            // prompts keep the builder's default focal.
            textTarget.setPromptFocal(new RectanglePromptFocal());
            tour.addPrompt(textTarget.create());

            MaterialTapTargetPrompt.Builder footerTarget = createTourOptions();
            footerTarget.setTarget(footer);
            footerTarget.setPrimaryText("Compose Messages!");
            footerTarget.setSecondaryText("You can compose 7 type of message: " +
                    "text, voice, image, heart, igtv, story and post.\n\n" +
                    "After selecting message type you need to select composer side: left or right!");
            footerTarget.setPromptFocal(new RectanglePromptFocal());
            tour.addPrompt(footerTarget.create());

            MaterialTapTargetPrompt.Builder voiceTarget = createTourOptions();
            voiceTarget.setTarget(voiceButton);
            voiceTarget.setPrimaryText("Voice!");
            tour.addPrompt(voiceTarget.create());

            MaterialTapTargetPrompt.Builder galleryTarget = createTourOptions();
            galleryTarget.setTarget(galleryButton);
            galleryTarget.setPrimaryText("Image!");
            tour.addPrompt(galleryTarget.create());

            MaterialTapTargetPrompt.Builder stickerTarget = createTourOptions();
            stickerTarget.setTarget(stickerButton);
            stickerTarget.setPrimaryText("More Messages Type!");
            stickerTarget.setSecondaryText("Tap here to see more types including: post, story, igtv and heart.");
            tour.addPrompt(stickerTarget.create());

            // Runs when the sequence completes. It stores "false" under the tour setting, so later
            // onCreate calls compute showTour as false.
            tour.setSequenceCompleteListener(new MaterialTapTargetSequence.SequenceCompleteListener() {
                @Override
                public void onSequenceComplete() {
                    // Dont show tour anymore.
                    showTour = false;
                    SdkUtils.saveSetting(activity, "com.dalterio.sam.fakedirect.setting.tour.ma", "false");

                    // A main-thread Handler waits 500 ms and then clicks the sticker button, which
                    // opens the four-entry popup right after the tour. The banner is made visible
                    // at the same time.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stickerButton.performClick();
                        }
                    }, 500L);

                    // Show ad.
                    adView.setVisibility(View.VISIBLE);
                }
            });
            // Shows the prompts one after another in the order they were added.
            tour.show();
        }
    }

    /**
     * Returns a new, unshown prompt builder. Its background is md_deep_purple_300 with its alpha
     * replaced by 224, which is 224/255, about 0.878 opacity. The builder also lets the back key
     * dismiss the prompt and captures touches on the focal area.
     */
    public final MaterialTapTargetPrompt.Builder createTourOptions() {
        // Get primary color.
        int primaryColor = ContextCompat.getColor(activity, R.color.md_deep_purple_300);
        // The channels are split out so that Color.argb can rebuild the same color with a chosen
        // alpha, whatever alpha the resource color had.
        int redPrimary = Color.red(primaryColor);
        int greenPrimary = Color.green(primaryColor);
        int bluePrimary = Color.blue(primaryColor);
        // Target color with 0.88 opacity.
        int targetColor = Color.argb(224, redPrimary, greenPrimary, bluePrimary);

        // Tour options.
        MaterialTapTargetPrompt.Builder options = new MaterialTapTargetPrompt.Builder(activity);

        // Configure options.
        options.setBackgroundColour(targetColor);
        options.setBackButtonDismissEnabled(true);
        // Touches on the focal area are handled by the prompt, so the highlighted view does not
        // receive them while its prompt is showing.
        options.setCaptureTouchEventOnFocal(true);

        return options;
    }

    /**
     * Runs on first display and again on each return from an add-message activity or from the
     * capture-allowed copy.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Reset views.
        messageInput.setText("");
        // Clearing the input above fires the TextWatcher, which restores the camera, voice,
        // gallery and sticker state. The list then scrolls to its last index, size() - 1; for
        // example, 12 messages scroll to position 11.
        contentRecycler.scrollToPosition(profile.messages.size() - 1);

        // The adapter's monitor is held across both calls, so computeTimeVisibility finishes
        // before notifyDataSetChanged re-binds the rows.
        synchronized (adapter) {
            adapter.computeTimeVisibility();
            adapter.notifyDataSetChanged();
        }

        // Only a secure instance with ads enabled, or with no appData, attaches the banner, so the
        // capture-allowed copy never shows it. The cast requires rootLayout to be a LinearLayout.
        if (secure && (appData == null || appData.showAds)) {
            app.attachAdView((LinearLayout) rootLayout);
        }
    }

    @Override
    public void onPause() {
        // Pausing ends the capture-allowed copy by any route, such as home, another app or a new
        // activity. When it was started from a secure instance, the user returns to that instance
        // underneath.
        super.onPause();

        // Finish activity on pause when not secure.
        if (!secure) {
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    public void onStop() {
        // The layout listener is removed once the activity is no longer visible. Setting the field
        // to null means the next popup has nothing stale to remove.
        super.onStop();

        if (layoutListener != null) {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }
}
