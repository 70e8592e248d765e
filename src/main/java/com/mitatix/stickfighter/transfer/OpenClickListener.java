package com.mitatix.stickfighter.transfer;

import android.view.View;

import com.mitatix.stickfighter.event.ExportRequestEvent;

import de.greenrobot.event.EventBus;

/**
 * Dismisses the dialog and posts an event to open the imported sequence.
 */
class OpenClickListener implements View.OnClickListener
{
  final ImportDialogFragment dialog;


  OpenClickListener(ImportDialogFragment dlg)
  {
    dialog = dlg;
  }


  public void onClick(View v)
  {
    // The dialog is dismissed before the ExportRequestEvent is posted, so it closes first.
    dialog.dismiss();
    EventBus.getDefault().post(new ExportRequestEvent());
  }
}
