/*
 * OK button handler: it saves the picked color and then dismisses. Saving comes first because it
 * reads the picker page while that page still exists.
 */
package com.mitatix.stickfighter.transfer;

import android.view.View;

/* package */ class ChangeBackgroundOkListener implements View.OnClickListener {
    /* package */ final ChangeBackgroundDialog dialog;

    /* package */ ChangeBackgroundOkListener(ChangeBackgroundDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
       dialog.saveColor();
       dialog.dismiss();
    }
}
