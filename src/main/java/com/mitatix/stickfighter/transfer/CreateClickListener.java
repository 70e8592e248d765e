/*
 * Starts video encoding with the chosen settings when the create button on the settings screen is
 * clicked.
 */
package com.mitatix.stickfighter.transfer;

import android.view.View;

class CreateClickListener implements View.OnClickListener {
    final CreateVideoDialog dialog;

    CreateClickListener(final CreateVideoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.startEncoding();
    }
}
