/*
 * Stops a running export, where cancel(false) only flags the task without interrupting it, then
 * closes the dialog; a null task is skipped.
 */
package com.mitatix.stickfighter.transfer;

import android.view.View;

class ExportCancelListener implements View.OnClickListener {
    final ExportSequenceDialog dialog;

    ExportCancelListener(final ExportSequenceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.exportTask != null) {
            dialog.exportTask.cancel(false);
        }
        dialog.dismiss();
    }
}
