/*
 * Delayed task that hides the controls again, but only while playback runs and the status bar is
 * still shown; a pause or a hide in between makes it do nothing.
 */
package com.mitatix.stickfighter.fragments;

import android.view.View;

class SystemUiHideTask implements Runnable {

    final SystemUiListener listener;

    SystemUiHideTask(SystemUiListener systemUiListener) {
        listener = systemUiListener;
    }

    public void run() {
        if (listener.owner.playing && (listener.owner
                .getActivity().getWindow().getDecorView()
                .getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            listener.owner.hideControls();
        }
    }
}
