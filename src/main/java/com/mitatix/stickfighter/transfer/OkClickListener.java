/*
 * Submits the custom figure name on OK; a blank name keeps the dialog open with an error.
 */
package com.mitatix.stickfighter.transfer;

import android.view.View;

class OkClickListener implements View.OnClickListener {

    final CustomFigureNameDialog dialog;

    OkClickListener(final CustomFigureNameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.saveName();
    }
}
