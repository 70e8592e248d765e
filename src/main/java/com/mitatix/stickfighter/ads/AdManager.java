/*
 * Manages one interstitial ad for the app through a lazily built singleton. Construction clears
 * the stored show time, installs AdCloseListener and loads the first ad. Each close reloads and
 * records the time in preferences. showAdIfReady shows an ad only if one is loaded and more than
 * five minutes have passed since that time.
 */
package com.mitatix.stickfighter.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mitatix.stickfighter.StickFighterApplication;
import com.mitatix.stickfighter.activities.R;

import java.util.concurrent.TimeUnit;

public class AdManager {

    private static AdManager instance = null;

    private InterstitialAd interstitialAd;

    private String[] deviceIdHashes;

    public AdManager(Context context) {
        // Clear ad time
        StickFighterApplication.getSharedPrefs().edit().putLong("LastAdShowTime", 0).apply();

        interstitialAd = new InterstitialAd(context);
        // The ad unit id comes from a string resource, read through the application context.
        interstitialAd.setAdUnitId(StickFighterApplication.getAppContext().getString(R.string.interstitial_ad_unit_id));
        AdCloseListener closeListener = new AdCloseListener(this);
        interstitialAd.setAdListener(closeListener);
        // Each entry is registered as a test device on every request, together with the emulator.
        deviceIdHashes =
                StickFighterApplication.getAppContext().getResources().getStringArray(R.array.device_id_hashes);
        loadAd();
    }

    public static AdManager getInstance() {
        if (instance == null) {
            // Depends on StickFighterApplication having set its context; it is called from the
            // application's onCreate after that assignment.
            instance = new AdManager(StickFighterApplication.getAppContext());
        }

        return instance;
    }

    private boolean shouldShowAd() {
        long lastShowTime = StickFighterApplication.getSharedPrefs().getLong("LastAdShowTime", 0);
        // Times are System.nanoTime values, so the gap is measured in nanoseconds against five
        // minutes.
        return (System.nanoTime() - lastShowTime > TimeUnit.MINUTES.toNanos(5));
    }

    final void loadAd() {
        AdRequest.Builder adRequest = new AdRequest.Builder();

        for (String hash : deviceIdHashes) {
            adRequest.addTestDevice(hash);
        }

        adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

        AdRequest request = adRequest.build();
        // Called from the constructor and from AdCloseListener after each close, so a fresh ad is
        // loading after every display.
        interstitialAd.loadAd(request);
    }

    public boolean showAdIfReady() {
        // Returns false without showing anything when no ad has finished loading or the
        // five-minute gap has not passed.
        if (interstitialAd.isLoaded() && shouldShowAd()) {
            interstitialAd.show();
            return true;
        } else {
            return false;
        }
    }
}
