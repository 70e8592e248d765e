/*
 * Delayed task from the surface touch listener that hides the controls after 3 seconds without
 * touches, provided playback is running and the status bar is still visible.
 */
package com.mitatix.stickfighter.fragments;

import android.view.View;

class ToolbarHideTask implements Runnable {

    final ToolbarTouchListener touchListener;

    ToolbarHideTask(ToolbarTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public void run() {
        if (touchListener.owner.playing && (touchListener.owner
                .getActivity().getWindow().getDecorView()
                .getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            touchListener.owner.hideControls();
        }
    }
}
