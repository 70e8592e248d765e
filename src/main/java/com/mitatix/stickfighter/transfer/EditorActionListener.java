/*
 * Lets the keyboard's Go action submit the custom figure name. It returns saveName's result, so a
 * blank name leaves the event unconsumed; other actions are ignored.
 */
package com.mitatix.stickfighter.transfer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    EditorActionListener(final CustomFigureNameDialog dialog) {
        this.dialog = dialog;
    }

    final CustomFigureNameDialog dialog;


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO)
            return dialog.saveName();
        else
            return false;
    }
}
