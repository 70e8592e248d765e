/*
 * Handles the cancel button shown during encoding: asks the dialog to stop the running video task
 * and close.
 */
package com.mitatix.stickfighter.transfer;

import android.view.View;

class CancelCreatingListener implements View.OnClickListener {
    CancelCreatingListener(final CreateVideoDialog dialog) {
        this.dialog = dialog;
    }

    final CreateVideoDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.cancelEncoding();
    }
}
