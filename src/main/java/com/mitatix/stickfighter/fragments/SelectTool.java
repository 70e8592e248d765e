package com.mitatix.stickfighter.fragments;

import android.graphics.PointF;

import com.mitatix.stickfighter.activities.HitResult;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.TouchDispatcher;
import com.mitatix.stickfighter.figures.TouchTool;

/**
 * Touch tool that applies a short tap on a kind-2 control point through onTouchMove.
 */
class SelectTool extends TouchDispatcher
{
    final FrameEditorFragment2 editor;

    SelectTool(FrameEditorFragment2 editor2)
    {
        this.editor = editor2;
    }

    private void applyTo(TouchTool touchTool)
    {
        touchTool.onTouchMove(this.editor.editState.previousPoint, this.editor.editState.lastPoint, this.editor.frameDrawer, this.editor.jointsById);
        this.editor.redraw();
    }

    @Override
    protected void onPress(float f, float f2)
    {
        this.editor.editState.downPoint = new PointF(f, f2);
        this.editor.editState.previousPoint = new PointF(f, f2);
        this.editor.editState.lastPoint = new PointF(f, f2);
        HitResult hitResult = FrameEditorFragment2.findNearestJoint(this.editor, f, f2);
        if (hitResult != null && hitResult.distance < this.editor.selectThreshold) {
            this.editor.editState.activeControl = hitResult.point;
        } else {
            this.editor.editState.activeControl = null;
        }
    }

    /**
     * Left empty, so previousPoint and lastPoint keep the press position and applyTo passes the
     * same point twice.
     */
    @Override
    protected void onMove(float f, float f2)
    {
    }

    @Override
    protected void onRelease(float f, float f2)
    {
        // A tap is a release within 20 px Manhattan distance of the press: 12 px across plus 8 px
        // down is exactly 20 and still counts. Any other release leaves the active control set.
        if (this.editor.editState.activeControl != null && !(Math.abs(f - this.editor.editState.downPoint.x) + Math.abs(f2 - this.editor.editState.downPoint.y) > 20.0f) && ((ControlPoint) this.editor.editState.activeControl).getKind() == 2) {
            applyTo(this.editor.editState.activeControl);
            if (this.editor.editState.activeControl != null) {
                this.editor.editState.activeControl.capturePointers(this.editor.jointsById);
            }
            this.editor.editState.activeControl = null;
            this.editor.redraw();
        }
    }
}
