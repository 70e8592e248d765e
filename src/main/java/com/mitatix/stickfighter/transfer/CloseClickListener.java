/*
 * Closes the video dialog from its finished screen once a video has been created.
 */
package com.mitatix.stickfighter.transfer;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    CloseClickListener(final CreateVideoDialog dialog) {
        this.dialog = dialog;
    }

    final CreateVideoDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.closeDialog();
    }
}
