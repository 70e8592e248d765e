/*
 * Routes the frame popup's choices to FrameAdapter.copyFrame or deleteFrame, using the adapter and
 * holder kept by the long-click listener.
 */
package com.mitatix.stickfighter.adapters;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.mitatix.stickfighter.activities.R;

class FrameMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final FrameLongClickListener listener;

    FrameMenuItemListener(FrameLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.copy:
                listener.adapter.copyFrame(listener.holder);
                break;
            case R.id.delete:
                listener.adapter.deleteFrame(listener.holder);
                break;
        }

        // True for every item, including unknown ids, which do nothing.
        return true;
    }
}
