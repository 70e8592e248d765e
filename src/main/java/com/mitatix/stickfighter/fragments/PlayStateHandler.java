/*
 * Handler on the given looper that resets playback. msg.obj must be a Boolean, which tells
 * resetPlayback whether to redraw the first frame and the progress display.
 */
package com.mitatix.stickfighter.fragments;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PlayStateHandler extends Handler {

    final SequencePlayerFragment owner;

    PlayStateHandler(SequencePlayerFragment player, Looper looper) {
        super(looper);
        owner = player;
    }

    @Override
    public void handleMessage(Message msg) {
        boolean resetFrame = (boolean) msg.obj;
        owner.resetPlayback(resetFrame);
    }
}
