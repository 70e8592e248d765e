package com.mitatix.stickfighter.transfer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mitatix.stickfighter.activities.R;

/**
 * Share button of the finished panel; sends the exported file, a ZIP archive.
 */
class ExportShareListener implements View.OnClickListener {
    /**
     * dialog.outputFile is read at click time, not here, so whatever file the dialog holds when
     * the button is pressed is the one shared.
     */
    ExportShareListener(final ExportSequenceDialog dialog) {
        this.dialog = dialog;
    }

    final ExportSequenceDialog dialog;

    @Override
    public void onClick(View v) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dialog.outputFile));
        share.setType("application/zip");
        dialog.startActivity(Intent.createChooser(share, dialog.getResources().getText(R.string.share)));
    }
}
