/*
 * Draw-and-touch surface for FrameEditorFragment: it draws the editor's frame, draws a highlight
 * around the joint being held, and forwards every touch to the editor's active handler. On its
 * first draw it creates the editor's Viewport if there is none yet, and the tools later read that
 * Viewport to convert coordinates.
 */
package com.mitatix.stickfighter.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.figures.Viewport;

class SelectionOverlayView extends View implements View.OnTouchListener {


    final FrameEditorFragment editor;

    /**
     * Ring radius in pixels, taken from a dimension resource.
     */
    private final int selectedRadius;

    public SelectionOverlayView(FrameEditorFragment frameEditorFragment, Context context) {
        super(context);
        this.editor = frameEditorFragment;
        Resources resources = context.getResources();
        this.selectedRadius = resources.getDimensionPixelSize(R.dimen.selected_circle_radius);
        registerTouchListener();
    }

    private void registerTouchListener() {
        setOnTouchListener(this);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The viewport is built on the first draw from the sequence's height/width ratio and the editor layout.
        // Later draws reuse it.
        if (this.editor.figureSettings == null) {
            this.editor.figureSettings = new Viewport(Sequence.getCurrent().getHeightWidthRatio(), this.editor.editorLayout);
        }
        this.editor.frame.drawWithNumber(this.editor.figureSettings, canvas, true, null, Sequence.getCurrent().getBackgroundColor(), false);
        // While a joint is held, two circles of the same radius are drawn at its screen position:
        // border paint first, then ring paint on top.
        if (this.editor.touchState.startTool != null) {
            ControlPoint startTool = (ControlPoint)this.editor.touchState.startTool;
            float x = this.editor.figureSettings.toScreenX(startTool.getX());
            float y = this.editor.figureSettings.toScreenY(startTool.getY());
            canvas.drawCircle(x, y, this.selectedRadius, this.editor.figureSettings.view.selectionBorderPaint);
            canvas.drawCircle(x, y, this.selectedRadius, this.editor.figureSettings.view.selectionRingPaint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event is passed on and consumed, so this view receives the rest of each gesture.
        this.editor.activeHandler.dispatch(event);
        return true;
    }

}
