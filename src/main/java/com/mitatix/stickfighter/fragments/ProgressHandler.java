/*
 * Handler on the given looper that shows playback progress. msg.obj must be an Integer segment
 * index, which updates both the elapsed label and the seek bar position.
 */
package com.mitatix.stickfighter.fragments;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ProgressHandler extends Handler {

    final SequencePlayerFragment owner;

    ProgressHandler(SequencePlayerFragment player, Looper looper) {
        super(looper);
        owner = player;
    }

    @Override
    public void handleMessage(Message msg) {
        int progress = (int) msg.obj;
        owner.updateProgress(progress, true);
    }
}
