package com.mitatix.stickfighter.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mitatix.stickfighter.R;
import com.mitatix.stickfighter.StickFighterApplication;

import java.util.concurrent.TimeUnit;

/**
 * Keeps one interstitial ad preloaded and shows it at most once every five minutes, counted from
 * when the previous ad was closed.
 */
public class InterstitialAdHelper {

    /**
     * Singleton instance.
     */
    private static InterstitialAdHelper sInstance = null;

    /**
     * SharedPreferences key for last time interstitial ad has been shown.
     */
    private static final String PREF_LAST_AD_SHOW_TIME = "LastAdShowTime";

    /**
     * Devices which are registered as test devices for ad requests.
     */
    private String[] mAdDeviceBlacklist;

    /**
     * Interstitial ad to display.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * @return Returns singleton instance.
     */
    public static InterstitialAdHelper getInstance() {
        // Created lazily on the first call, always with the application context.
        if (sInstance == null) {
            sInstance = new InterstitialAdHelper(StickFighterApplication.getContext());
        }

        return sInstance;
    }

    /**
     * Creates a new instance and initializes InterstitialAd object.
     * @param context The context.
     */
    public InterstitialAdHelper(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(StickFighterApplication.getContext().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Preload the next ad right away so one is ready for the next showAd call.
                requestNewInterstitial();

                // preserve time when ad has been shown last time
                SharedPreferences prefs = StickFighterApplication.getPrefs();
                // The interval in shouldShowAd counts from this close time, not from when the ad
                // appeared.
                prefs.edit().putLong(PREF_LAST_AD_SHOW_TIME, System.nanoTime()).apply();
            }
        });

        // get list of devices which are registered as test devices
        mAdDeviceBlacklist = StickFighterApplication.getContext().getResources().getStringArray(R.array.device_id_hashes);

        // Must run after the test device list above is assigned, because requestNewInterstitial
        // iterates over it.
        requestNewInterstitial();
    }

    /**
     * Displays the interstitial ad.
     * Does nothing if ad is not ready or should not be shown.
     * @return Returns true if ad has been shown; otherwise, false.
     */
    public boolean showAd() {
        boolean adHasBeenShown;

        // isLoaded is checked first, so the stored time is only read when an ad is available.
        if (mInterstitialAd.isLoaded() && shouldShowAd()) {
            mInterstitialAd.show();
            adHasBeenShown = true;
        } else {
            adHasBeenShown = false;
        }

        return adHasBeenShown;
    }

    /**
     * Checks if ad should be shown (e. g. because certain amount of time elapsed).
     * @return Returns true if ad should be shown; otherwise, false.
     */
    private boolean shouldShowAd() {
        SharedPreferences prefs = StickFighterApplication.getPrefs();
        // With no stored time, the default 0 is used.
        long lastShowTime = prefs.getLong(PREF_LAST_AD_SHOW_TIME, 0);
        long currentNanos = System.nanoTime();

        long delta = currentNanos - lastShowTime;
        // Five minutes is 300,000,000,000 ns. The comparison is strict, so exactly five minutes is
        // not enough.
        long minimumInterval = TimeUnit.MINUTES.toNanos(5);

        // A negative delta means the monotonic clock restarted after a reboot.
        return delta < 0 || delta > minimumInterval;
    }

    /**
     * Requests a new interstitial ad.
     */
    private void requestNewInterstitial() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // add test devices from blacklist
        for (String deviceId : mAdDeviceBlacklist) {
            // Registered test devices receive test ads instead of live ones.
            adRequestBuilder.addTestDevice(deviceId);
        }

        // for testing add emulator
        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        final AdRequest adRequest = adRequestBuilder.build();

        mInterstitialAd.loadAd(adRequest);
    }
}
