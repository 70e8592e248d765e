package com.mitatix.stickfighter.ads;

import com.google.android.gms.ads.AdListener;
import com.mitatix.stickfighter.StickFighterApplication;

class AdCloseListener extends AdListener {

    final AdManager adManager;

    AdCloseListener(AdManager adManager) {
        this.adManager = adManager;

    }

    /**
     * Requests the next ad and stores the nanoTime that AdManager.shouldShowAd compares against.
     */
    @Override
    public void onAdClosed() {
        adManager.loadAd();
        // Mark the timestamp so we know when the last ad was shown
        StickFighterApplication.getSharedPrefs().edit().putLong("LastAdShowTime", System.nanoTime()).apply();
    }
}
