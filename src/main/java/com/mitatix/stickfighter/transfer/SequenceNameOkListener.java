/*
 * OK button handler: it submits the typed name. If the name is blank, the dialog stays open and
 * shows an error.
 */
package com.mitatix.stickfighter.transfer;

import android.view.View;

/* package */ class SequenceNameOkListener implements View.OnClickListener {
    /* package */ final SequenceNameDialog dialog;

    /* package */ SequenceNameOkListener(SequenceNameDialog dialog) {
    	this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.submitName();
    }
}
