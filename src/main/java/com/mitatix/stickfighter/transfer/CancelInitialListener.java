/*
 * Handles the cancel button on the video settings screen, closing the dialog before any encoding
 * has started.
 */
package com.mitatix.stickfighter.transfer;

import android.view.View;

class CancelInitialListener implements View.OnClickListener {
    CancelInitialListener(final CreateVideoDialog dialog) {
        this.dialog = dialog;
    }

    final CreateVideoDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.cancelInitial();
    }
}
