/*
 * Click handler that dismisses the import dialog without cancelling its import task.
 */
package com.mitatix.stickfighter.transfer;

import android.view.View;

/**
 * Dismisses dialog.
 */
class CloseClickListener2 implements View.OnClickListener
{
  final ImportDialogFragment dialog;


  CloseClickListener2(ImportDialogFragment dlg)
  {
    dialog = dlg;
  }


  public void onClick(View v)
  {
    dialog.dismiss();
  }
}
