/*
 * Callbacks that the editor toolbar forwards its button clicks and move-handle touches to; the
 * touch callback's result becomes the consumed flag.
 */
package com.mitatix.stickfighter.views;

import android.view.MotionEvent;
import android.view.View;

public interface EditorToolbarListener {
    void onSaveFrameClicked(View view);

    void onNextFrameClicked(View view);

    void onPreviousFrameClicked(View view);

    void onAddAnimationObjectClicked(View view);

    void onChangeActionModeClicked(View view);

    boolean onMoveHandleTouch(MotionEvent event);
}
