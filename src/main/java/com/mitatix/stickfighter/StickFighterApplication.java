/*
 * Keeps the application context in a static field, set in onCreate, so static getters can hand out
 * the context and a private preferences file named SharedPrefs. Startup also creates the ad
 * manager singleton, and low memory empties the current sequence's frame list.
 */
package com.mitatix.stickfighter;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.mitatix.stickfighter.ads.AdManager;
import com.mitatix.stickfighter.figures.Sequence;

public class StickFighterApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static SharedPreferences getSharedPrefs() {
        return appContext.getSharedPreferences("SharedPrefs", MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // Must run after appContext is assigned, because the AdManager constructor reads
        // preferences and resources through the static getters.
        AdManager.getInstance();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Free memory held by the current sequence's frames
        if (Sequence.getCurrent() != null) {
            Sequence.getCurrent().getFrames().clear();
        }
    }
}
