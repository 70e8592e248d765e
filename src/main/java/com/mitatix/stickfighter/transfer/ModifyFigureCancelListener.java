/*
 * Cancel button handler for ModifyFigureDialog: it dismisses without calling applyChanges, so the
 * figures keep their color and size.
 */
package com.mitatix.stickfighter.transfer;

import android.view.View;

/* package */ class ModifyFigureCancelListener implements View.OnClickListener {
    /* package */ final ModifyFigureDialog dialog;

    /* package */ ModifyFigureCancelListener(ModifyFigureDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
