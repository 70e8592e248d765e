/*
 * Lets the keyboard's Go action submit the sequence name, just like the OK button does. The action
 * counts as handled only when submitName returns true, meaning a sequence was created; other
 * action ids fall through to the default handling.
 */
package com.mitatix.stickfighter.transfer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/* package */ class SequenceNameEditorListener implements TextView.OnEditorActionListener {
    /* package */ final SequenceNameDialog dialog;

    /* package */ SequenceNameEditorListener(SequenceNameDialog dialog) {
    	this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            return dialog.submitName();
        }
        return false;
    }
}
