/*
 * Posted by FrameAdapter.copyFrame after an insert, to rebind the rows whose frame indexes
 * changed.
 */
package com.mitatix.stickfighter.adapters;

class ScrollToEndRunnable implements Runnable {
    final FrameAdapter adapter;
    final int position;

    ScrollToEndRunnable(FrameAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        // For 6 frames after copying index 3, this refreshes positions 0 to 2, from the top down
        // to the original frame.
        adapter.notifyItemRangeChanged(0, adapter.figure.getFrames().size() - position);
    }
}
