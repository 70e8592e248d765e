/*
 * Shares the encoded video from the finished screen of the video dialog through a chooser.
 */
package com.mitatix.stickfighter.transfer;

import android.view.View;

class ShareClickListener implements View.OnClickListener {

    ShareClickListener(final CreateVideoDialog dialog) {
        this.dialog = dialog;
    }

    final CreateVideoDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.shareVideo();
    }
}
