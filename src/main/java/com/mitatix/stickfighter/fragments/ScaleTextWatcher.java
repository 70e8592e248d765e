package com.mitatix.stickfighter.fragments;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

/**
 * Keeps the cursor of the scale field behind the number, also after the plus and minus buttons
 * have replaced the text.
 */
class ScaleTextWatcher implements TextWatcher {
    final ScaleFactorFragment owner;

    ScaleTextWatcher(ScaleFactorFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Selection.setSelection(s, s.length());
    }
}
