/*
 * Touch handler for the toolbar's move handle. It swaps the handle icon to a closed drag image on
 * press and back to the open image on release or cancel, then passes the event to the toolbar
 * listener and returns that listener's result. With no listener set it returns false and leaves
 * the icon unchanged.
 */
package com.mitatix.stickfighter.views;

import android.view.MotionEvent;
import android.view.View;

import com.mitatix.stickfighter.activities.R;

class MoveHandleTouchListener implements View.OnTouchListener {
    final EditorToolbar toolbar;

    MoveHandleTouchListener(EditorToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (toolbar.interactionListener == null) {
            return false;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            toolbar.moveHandleButton
                    .setImageResource(R.drawable.ic_action_drag_closed_white24dp);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            toolbar.moveHandleButton
                    .setImageResource(R.drawable.ic_action_drag_open_white24dp);
            break;
        default:
            break;
        }

        return toolbar.interactionListener.onMoveHandleTouch(event);
    }
}
