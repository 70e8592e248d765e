/*
 * Dismisses the custom figure name dialog when its cancel button is clicked, without saving the
 * name.
 */
package com.mitatix.stickfighter.transfer;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    CancelClickListener(final CustomFigureNameDialog dialog) {
        this.dialog = dialog;
    }

    final CustomFigureNameDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
