/*
 * A frame-editor touch tool with two behaviours. A short tap on a kind-2 control point opens
 * ModifyFigureDialog for the figures the point belongs to. Kind-4 and kind-8 points are moved with
 * doMovementAction on each drag step and once more on release. Like the other tools, it works
 * through the editor's editState, jointsById and frameDrawer, and onPress must pick startTool
 * before the other callbacks do anything.
 */
package com.mitatix.stickfighter.fragments;

import android.graphics.PointF;

import com.mitatix.stickfighter.activities.HitResult;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.Figure;
import com.mitatix.stickfighter.figures.TouchDispatcher;
import com.mitatix.stickfighter.figures.TouchTool;
import com.mitatix.stickfighter.transfer.ModifyFigureDialog;
import com.mitatix.stickfighter.util.DimensionUtils;

import java.util.ArrayList;

class ShowInfoTool extends TouchDispatcher
{
    final FrameEditorFragment2 editor;

    ShowInfoTool(FrameEditorFragment2 editor2)
    {
        this.editor = editor2;
    }

    private void showInfo(TouchTool touchTool)
    {
        // The dialog takes its colour from the first figure, so figureMembers must return at least
        // one figure or get(0) throws.
        ArrayList<Figure> arrayList = ((ControlPoint) touchTool).figureMembers(this.editor.jointsById);
        ModifyFigureDialog modifyFigureDialog = new ModifyFigureDialog();
        modifyFigureDialog.setFigures(arrayList);
        modifyFigureDialog.setColor(arrayList.get(0).getColor());
        // The dialog is shown through the editor's child fragment manager, so it is tied to the
        // editor fragment.
        modifyFigureDialog.show(this.editor.getChildFragmentManager(), null);
    }

    @Override
    protected void onPress(float f, float f2)
    {
        // All three points start at the press position; startPoint stays fixed for the tap test on
        // release.
        this.editor.editState.startPoint = new PointF(f, f2);
        this.editor.editState.endPoint = new PointF(f, f2);
        this.editor.editState.controlPoint = new PointF(f, f2);
        HitResult hitResult = this.editor.findNearestJoint(f, f2);
        // The comparison is strict, so a joint exactly selectThreshold away is not picked.
        if (hitResult != null && hitResult.distance < this.editor.selectThreshold) {
            this.editor.editState.startTool = hitResult.point;
        } else {
            this.editor.editState.startTool = null;
        }
    }

    @Override
    protected void onMove(float f, float f2)
    {
        // The old current position becomes the previous one, so each doMovementAction gets only
        // the latest step's pair of points.
        this.editor.editState.endPoint = this.editor.editState.controlPoint;
        this.editor.editState.controlPoint = new PointF(f, f2);
        // Kind-2 points are never moved here, so the tap test on release still measures a point
        // that stayed put. Points of other kinds are ignored while dragging.
        if (this.editor.editState.startTool != null && (((ControlPoint) this.editor.editState.startTool).getKind() == 4 || ((ControlPoint) this.editor.editState.startTool).getKind() == 8)) {
            this.editor.editState.startTool.deselect(this.editor.jointsById);
            this.editor.editState.startTool.doMovementAction(this.editor.editState.endPoint, this.editor.editState.controlPoint, this.editor.frameDrawer, this.editor.jointsById);
            this.editor.redraw();
        }
    }

    @Override
    protected void onRelease(float f, float f2)
    {
        if (this.editor.editState.startTool != null) {
            // a short tap on a kind-2 point opens the figure dialog
            if (((ControlPoint) this.editor.editState.startTool).getKind() == 2) {
                // Tap test uses Manhattan distance from the press: 6 px across plus 5 px down
                // counts as 11 px, compared with 10 dp in pixels. Returning here leaves
                // startTool set until the next press replaces it.
                if (Math.abs(f - this.editor.editState.startPoint.x) + Math.abs(f2 - this.editor.editState.startPoint.y) > DimensionUtils.dpToPixels(10) || ((ControlPoint) this.editor.editState.startTool).getKind() != 2) {
                    return;
                }
                showInfo(this.editor.editState.startTool);
            } else if (((ControlPoint) this.editor.editState.startTool).getKind() == 4 || ((ControlPoint) this.editor.editState.startTool).getKind() == 8) {
                // This runs with the same endPoint and controlPoint pair as the last onMove,
                // because release does not update them.
                this.editor.editState.startTool.doMovementAction(this.editor.editState.endPoint, this.editor.editState.controlPoint, this.editor.frameDrawer, this.editor.jointsById);
                this.editor.redraw();
            }
            if (this.editor.editState.startTool != null) {
                this.editor.editState.startTool.deselect(this.editor.jointsById);
            }
            // startTool is cleared and the view redrawn for every kind that reaches here,
            // including kinds with no action.
            this.editor.editState.startTool = null;
            this.editor.redraw();
        }
    }
}
