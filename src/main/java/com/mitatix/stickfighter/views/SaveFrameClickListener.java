/*
 * Click handler for the save button: it forwards the click and its view to the toolbar listener,
 * and does nothing without one.
 */
package com.mitatix.stickfighter.views;

import android.view.View;

class SaveFrameClickListener implements View.OnClickListener {
    final EditorToolbar toolbar;

    SaveFrameClickListener(EditorToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        if (this.toolbar.interactionListener != null) {
            this.toolbar.interactionListener.onSaveFrameClicked(v);
        }
    }
}
