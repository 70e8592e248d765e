/*
 * Cancel button handler for ChangeBackgroundDialog: it closes the dialog without calling
 * saveColor, so the picked color is dropped.
 */
package com.mitatix.stickfighter.transfer;

import android.view.View;

/* package */ class ChangeBackgroundCancelListener implements View.OnClickListener {
    /* package */ final ChangeBackgroundDialog dialog;

    /* package */ ChangeBackgroundCancelListener(ChangeBackgroundDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
