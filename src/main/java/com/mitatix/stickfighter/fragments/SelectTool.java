/*
 * A frame-editor touch tool that acts only on a short tap on a kind-2 control point. onPress
 * records the press in editState and picks the nearest joint within selectThreshold. onMove does
 * nothing. onRelease runs applyTo, deselects, clears startTool and redraws, but only when the
 * release is within 20 px of the press and the point is kind 2.
 */
package com.mitatix.stickfighter.fragments;

import android.graphics.PointF;

import com.mitatix.stickfighter.activities.HitResult;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.TouchDispatcher;
import com.mitatix.stickfighter.figures.TouchTool;

/**
 * Touch tool that applies a short tap on a kind-2 control point through doReflectionAction.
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
        touchTool.doReflectionAction(this.editor.editState.endPoint, this.editor.editState.controlPoint, this.editor.frameDrawer, this.editor.jointsById);
        this.editor.redraw();
    }

    @Override
    protected void onPress(float f, float f2)
    {
        this.editor.editState.startPoint = new PointF(f, f2);
        this.editor.editState.endPoint = new PointF(f, f2);
        this.editor.editState.controlPoint = new PointF(f, f2);
        HitResult hitResult = this.editor.findNearestJoint(f, f2);
        // The comparison is strict, so a joint exactly at selectThreshold is missed and startTool
        // becomes null.
        if (hitResult != null && hitResult.distance < this.editor.selectThreshold) {
            this.editor.editState.startTool = hitResult.point;
        } else {
            this.editor.editState.startTool = null;
        }
    }

    /**
     * Left empty, so endPoint and controlPoint keep the press position and applyTo passes the
     * same point twice.
     */
    @Override
    protected void onMove(float f, float f2)
    {
    }

    @Override
    protected void onRelease(float f, float f2)
    {
        // The tap test uses Manhattan distance in raw pixels. A release 12 px right and 9 px down
        // gives 21 px, which is over 20, so nothing happens. On that path, startTool stays set
        // until the next press.
        if (this.editor.editState.startTool != null && !(Math.abs(f - this.editor.editState.startPoint.x) + Math.abs(f2 - this.editor.editState.startPoint.y) > 20.0f) && ((ControlPoint) this.editor.editState.startTool).getKind() == 2) {
            applyTo(this.editor.editState.startTool);
            // Deselection reaches the joints through jointsById. Clearing startTool afterwards
            // removes the selection circle drawn by SelectionView.
            if (this.editor.editState.startTool != null) {
                this.editor.editState.startTool.deselect(this.editor.jointsById);
            }
            this.editor.editState.startTool = null;
            this.editor.redraw();
        }
    }
}
