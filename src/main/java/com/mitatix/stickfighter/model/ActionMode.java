/*
 * Splits a touch event into press, drag and release and sends each to its own abstract handler, so
 * a concrete mode implements only those three reactions.
 */
package com.mitatix.stickfighter.model;

import android.view.MotionEvent;

public abstract class ActionMode {

    public static final int MOVE = 0;
    public static final int MODIFY = 1;
    public static final int REFLECT = 2;


    abstract protected void HandleTouchDownEvent(float x, float y);
    abstract protected void HandleTouchMoveEvent(float x, float y);
    abstract protected void HandleTouchUpEvent(float x, float y);

    public void DispatchTouchEvent(MotionEvent event) {

        // Both coordinates come from the first pointer, in the receiving view's coordinate space.
        float x = event.getX();
        float y = event.getY();

        // Cancel and secondary-finger actions match no case and are silently dropped.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                HandleTouchDownEvent(x, y);
                break;

            case MotionEvent.ACTION_UP:
                HandleTouchUpEvent(x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                HandleTouchMoveEvent(x, y);
                break;
        }

    }

}
