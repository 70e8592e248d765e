/*
 * A custom view for the frame editor that draws the edited frame and forwards every touch to the
 * editor's active tool. On the first draw it creates the editor's shared Viewport, which the tools
 * also use for screen conversion. Each draw passes the frame before the edited one in the current
 * sequence to drawWithNumber, along with the background colour. If a control point is picked, it
 * draws a circle of handleRadius at that point's screen position.
 */
package com.mitatix.stickfighter.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.figures.Viewport;

class SelectionView extends View implements View.OnTouchListener
{
    private final int handleRadius;

    final FrameEditorFragment2 editor;

    public SelectionView(FrameEditorFragment2 frameEditorFragment2, Context context)
    {
        super(context);
        this.editor = frameEditorFragment2;
        // The radius is read once, in pixels, from a dimension resource.
        this.handleRadius = context.getResources().getDimensionPixelSize(R.dimen.selected_circle_radius);
        attachTouchListener();
    }

    private void attachTouchListener()
    {
        setOnTouchListener(this);
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        // Created on first draw from the current sequence's height/width ratio and the editor layout; later
        // draws reuse it.
        if (this.editor.frameDrawer == null) {
            this.editor.frameDrawer = new Viewport(Sequence.getCurrent().getHeightWidthRatio(), this.editor.editorLayout);
        }
        // The previous frame is the one at position minus one in the current sequence. At position
        // 0 no such frame exists, so null is passed.
        Frame frame = this.editor.frame.getPosition() > 0 ? Sequence.getCurrent().getFrames().getAtPosition(this.editor.frame.getPosition() - 1) : null;
        this.editor.frame.drawWithNumber(this.editor.frameDrawer, canvas, true, frame, Sequence.getCurrent().getBackgroundColor(), true);
        if (this.editor.editState.startTool != null) {
            ControlPoint controlPoint = (ControlPoint) this.editor.editState.startTool;
            float screenX = this.editor.frameDrawer.toScreenX(controlPoint.getX());
            float screenY = this.editor.frameDrawer.toScreenY(controlPoint.getY());
            // Both circles have the same centre and radius. The fill is drawn second, so it is
            // painted over the outline's area.
            canvas.drawCircle(screenX, screenY, this.handleRadius, this.editor.frameDrawer.view.outlinePaint);
            canvas.drawCircle(screenX, screenY, this.handleRadius, this.editor.frameDrawer.view.selectionFillPaint);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Returning true claims every event, including the down event, so this view keeps getting
        // the rest of the gesture. The tool is looked up on each event, so switching activeTool
        // takes effect at once.
        this.editor.activeTool.dispatch(motionEvent);
        return true;
    }
}
