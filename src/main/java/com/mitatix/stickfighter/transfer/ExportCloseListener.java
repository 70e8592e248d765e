/*
 * Closes the export dialog from its finished screen without touching the export task.
 */
package com.mitatix.stickfighter.transfer;

import android.view.View;

class ExportCloseListener implements View.OnClickListener {
    ExportCloseListener(final ExportSequenceDialog dialog) {
        this.dialog = dialog;
    }

    final ExportSequenceDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
