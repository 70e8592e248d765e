/*
 * Shows a popup menu with Copy and Delete on a long press of a frame thumbnail. It keeps the
 * adapter and holder so FrameMenuItemListener can act on that frame.
 */
package com.mitatix.stickfighter.adapters;

import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;

import com.mitatix.stickfighter.activities.R;

class FrameLongClickListener implements View.OnLongClickListener {
    final FrameAdapter adapter;
    final ThumbnailViewHolder holder;

    FrameLongClickListener(FrameAdapter adapter, ThumbnailViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Shows context menu for copying or deleting
     *
     * @param view View that received the event
     * @return Whether the event was handled
     */
    @Override
    public boolean onLongClick(View view) {
        // Anchored to the pressed view and aligned to its right edge.
        PopupMenu menu = new PopupMenu(view.getContext(), view, Gravity.RIGHT);
        menu.getMenu()
                .add(Menu.NONE, R.id.copy, Menu.NONE,
                        view.getContext().getString(R.string.copy));
        // Order values Menu.NONE and Menu.FIRST put Copy above Delete; the ids R.id.copy and
        // R.id.delete are what FrameMenuItemListener switches on.
        menu.getMenu()
                .add(Menu.NONE, R.id.delete, Menu.FIRST,
                        view.getContext().getString(R.string.delete));
        menu.setOnMenuItemClickListener(new FrameMenuItemListener(this));
        menu.show();
        // Returning true consumes the long press, so no click follows and the editor is not
        // opened.
        return true;
    }
}
