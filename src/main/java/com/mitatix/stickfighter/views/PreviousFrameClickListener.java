/*
 * Click handler for the previous-frame button: it forwards the click and its view to the toolbar
 * listener, and does nothing without one.
 */
package com.mitatix.stickfighter.views;

import android.view.View;

class PreviousFrameClickListener implements View.OnClickListener {
    final EditorToolbar toolbar;

    PreviousFrameClickListener(EditorToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        if (this.toolbar.interactionListener != null) {
            toolbar.interactionListener.onPreviousFrameClicked(v);
        }
    }
}
