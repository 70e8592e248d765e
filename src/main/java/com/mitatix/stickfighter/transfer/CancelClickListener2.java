/*
 * Import-dialog click handler: cancels the import task, then dismisses the dialog.
 */
package com.mitatix.stickfighter.transfer;

import android.view.View;

/**
 * Cancels the running import and dismisses the dialog.
 */
class CancelClickListener2 implements View.OnClickListener
{
  final ImportDialogFragment dialog;


  CancelClickListener2(ImportDialogFragment dlg)
  {
    dialog = dlg;
  }


  public void onClick(View v)
  {
    // The task is null before onViewCreated starts it; false does not interrupt its thread.
    if (dialog.importTask != null)
      dialog.importTask.cancel(false);
    dialog.dismiss();
  }
}
