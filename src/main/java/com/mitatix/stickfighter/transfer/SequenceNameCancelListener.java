/*
 * Cancel button handler for SequenceNameDialog: it closes the dialog without submitting, so no
 * sequence is created.
 */
package com.mitatix.stickfighter.transfer;

import android.view.View;

/* package */ class SequenceNameCancelListener implements View.OnClickListener {
    /* package */ final SequenceNameDialog dialog;

    /* package */ SequenceNameCancelListener(SequenceNameDialog dialog) {
    	this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
