/*
 * A frame-editor touch tool that drags the control point picked at press and can remove figures
 * when the point is dropped on the delete area. It works only through the editor's shared
 * editState, jointsById, frameDrawer and frame. onPress picks startTool, and onMove and onRelease
 * act only if a point was picked. On release, a kind-2 point over the delete area has its chain
 * figures removed from the frame's strokes at once, and storage is then updated by
 * DeleteFramesTask off the UI thread.
 */
package com.mitatix.stickfighter.fragments;

import android.graphics.PointF;

import com.mitatix.stickfighter.activities.HitResult;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.Figure;
import com.mitatix.stickfighter.figures.TouchDispatcher;

import java.util.ArrayList;
import java.util.Iterator;

class MoveOrDeleteTool extends TouchDispatcher
{
    final FrameEditorFragment2 editor;

    MoveOrDeleteTool(FrameEditorFragment2 editor2)
    {
        this.editor = editor2;
    }

    // true when the point lies right of and below the delete area's top-left corner
    private boolean isOnScreen(ControlPoint controlPoint)
    {
        return this.editor.frameDrawer.toScreenX(controlPoint.getX()) > this.editor.deleteAreaButton.getLeft() && this.editor.frameDrawer.toScreenY(controlPoint.getY()) > this.editor.deleteAreaButton.getTop();
    }

    @Override
    public void onPress(float f, float f2)
    {
        // All three points start at the press position. Later, endPoint and controlPoint hold the
        // previous and current positions of each drag step.
        this.editor.editState.startPoint = new PointF(f, f2);
        this.editor.editState.endPoint = new PointF(f, f2);
        this.editor.editState.controlPoint = new PointF(f, f2);
        HitResult hitResult = this.editor.findNearestJoint(f, f2);
        // The comparison is strict, so a joint exactly selectThreshold away is not picked. No hit,
        // or a joint too far away, leaves startTool null and makes the gesture do nothing.
        if (hitResult != null && hitResult.distance < this.editor.selectThreshold) {
            this.editor.editState.startTool = hitResult.point;
        } else {
            this.editor.editState.startTool = null;
        }
    }

    @Override
    public void onMove(float f, float f2)
    {
        // The old current position becomes the previous one. A press at (10,10) followed by a move
        // to (14,12) leaves endPoint (10,10) and controlPoint (14,12), which gives a one-step
        // delta.
        this.editor.editState.endPoint = this.editor.editState.controlPoint;
        this.editor.editState.controlPoint = new PointF(f, f2);
        if (this.editor.editState.startTool != null) {
            // The cast assumes every picked startTool is a ControlPoint.
            ControlPoint controlPoint = (ControlPoint) this.editor.editState.startTool;
            // While a dragged point is over the delete area its figures are selected; elsewhere
            // they are deselected before each drag step.
            if (this.editor.editState.startTool.isDeleteCandidate() && isOnScreen(controlPoint)) {
                this.editor.editState.startTool.select(this.editor.jointsById);
            } else {
                this.editor.editState.startTool.deselect(this.editor.jointsById);
            }
            // Selection is updated before the move, so the redraw shows both the new position and
            // the highlight state.
            this.editor.editState.startTool.doMovementAction(this.editor.editState.endPoint, this.editor.editState.controlPoint, this.editor.frameDrawer, this.editor.jointsById);
            this.editor.redraw();
        }
    }

    @Override
    public void onRelease(float f, float f2)
    {
        if (this.editor.editState.startTool != null) {
            // The figures are deselected again on release, wherever the point ended.
            this.editor.editState.startTool.deselect(this.editor.jointsById);
            ControlPoint controlPoint = (ControlPoint) this.editor.editState.startTool;
            // Only kind-2 points delete anything. Any other kind dropped on the delete area has
            // just been moved.
            if (controlPoint.getKind() == 2 && isOnScreen(controlPoint)) {
                ArrayList<Figure> figures = controlPoint.getChainFigures();
                Iterator<Figure> iterator = figures.iterator();
                while (iterator.hasNext()) {
                    // The figures leave the in-memory strokes before the storage task starts, so
                    // the redraw below no longer shows them while the database catches up.
                    this.editor.frame.getStrokes().remove(iterator.next());
                }
                // The task is given this same list and deletes each figure's control points for
                // editor.frame in one transaction.
                new DeleteFramesTask(this, figures).execute();
            }
        }
        // startTool is cleared even when nothing was picked, and the redraw removes the handle
        // drawn for the picked point.
        this.editor.editState.startTool = null;
        this.editor.redraw();
    }
}
