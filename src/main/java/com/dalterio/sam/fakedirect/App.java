package com.dalterio.sam.fakedirect;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import app.settings.CheshmakSettings;
import app.sync.response.PushManager;
import me.cheshmak.android.sdk.core.Cheshmak;

/**
 * The application: holds the one banner and the one interstitial the screens share.
 */
public class App extends Application {

    public static final String CHESHMAK_APP_KEY = "fakedirect-app-key";

    public static App instance;

    private AdView adView;
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        adView = new AdView(this);
        adView.loadAd(new AdRequest.Builder().build());

        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // Push SDK: its server is the one ServerConfig names (system property fakedirect.server.url).
        Cheshmak.applicationContext = getApplicationContext();
        Cheshmak.packageName = getPackageName();
        CheshmakSettings.initialize(this);
        CheshmakSettings.preferences.setAppKey(CHESHMAK_APP_KEY);
        PushManager.getInstance().initiate(CHESHMAK_APP_KEY);
        PushManager.getInstance().fetchConfig();
    }

    public AdView getAdView() {
        return adView;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    /**
     * Moves the banner from the screen that showed it last to the end of root.
     */
    public void attachAdView(LinearLayout root) {
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        root.addView(adView);
    }
}
