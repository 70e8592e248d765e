/*
 * OK button handler: it applies the color and size from the dialog's pages to its figures, then
 * dismisses the dialog.
 */
package com.mitatix.stickfighter.transfer;

import android.view.View;

/* package */ class ModifyFigureOkListener implements View.OnClickListener {
    /* package */ final ModifyFigureDialog dialog;

    /* package */ ModifyFigureOkListener(ModifyFigureDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.applyChanges();
        dialog.dismiss();
    }
}
