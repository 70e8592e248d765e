package com.mitatix.stickfighter.fragments;

import android.graphics.PointF;

import com.mitatix.stickfighter.activities.HitResult;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.Figure;
import com.mitatix.stickfighter.figures.TouchTool;
import com.mitatix.stickfighter.figures.TouchDispatcher;
import com.mitatix.stickfighter.transfer.ModifyFigureDialog;
import com.mitatix.stickfighter.util.DimensionUtils;

import java.util.ArrayList;

/**
 * Touch tool that drags components and opens the edit dialog for tapped figures.
 *
 */
class SelectTouchHandler extends TouchDispatcher {

    final FrameEditorFragment editor;

    /**
     * Create a new instance of the touch hander.
     *
     * @param editor the editor that instantiated this tool
     */
    SelectTouchHandler(FrameEditorFragment editor) {
        this.editor = editor;
    }

    /**
     * Show the custom figure modification dialog.
     *
     * @param pt the point of the figure to modify
     */
    private void openEditDialog(TouchTool pt) {
        // Get figure and pass it to the dialog.
        ArrayList<Figure> figures = ((ControlPoint)pt).figureMembers(editor.componentsById);

        ModifyFigureDialog dialog = new ModifyFigureDialog();
        dialog.setFigures(figures);
        // Put the color in the color picker.
        dialog.setColor(figures.get(0).getColor());

        dialog.show(editor.getChildFragmentManager(), null);
    }

    @Override
    protected void onPress(float x, float y) {
        // Three separate points, so later reassignment of one does not change the others.
        this.editor.touchState.startPoint = new PointF(x, y);
        this.editor.touchState.endPoint = new PointF(x, y);
        this.editor.touchState.controlPoint = new PointF(x, y);

        // See if we're touching something.
        HitResult result = editor.findNearestComponent(x, y);

        // The touch must be strictly closer than selectThreshold pixels to select a component.
        if(result != null && result.distance < editor.selectThreshold) {
            // Remember the touched component.
            this.editor.touchState.startTool = result.point;
        } else {
            // The user missed all of the vertices.
            this.editor.touchState.startTool = null;
        }
    }

    @Override
    protected void onMove(float x, float y) {
        // endPoint takes the previous position and controlPoint the current one, so the pair spans
        // only the latest move step.
        this.editor.touchState.endPoint = this.editor.touchState.controlPoint;
        this.editor.touchState.controlPoint = new PointF(x, y);

        // Only kinds 4 and 8 respond to moves. Every other kind ignores them.
        if (this.editor.touchState.startTool != null && (((ControlPoint)this.editor.touchState.startTool).getKind() == 4 || ((ControlPoint)this.editor.touchState.startTool).getKind() == 8)) {
            // Components of kind 4 and 8 follow the finger while dragging.
            this.editor.touchState.startTool.deselect(editor.componentsById);
            // Move the component.
            this.editor.touchState.startTool.doMovementAction(editor.touchState.endPoint, editor.touchState.controlPoint, editor.figureSettings, editor.componentsById);
            editor.refresh();
        }
    }

    @Override
    protected void onRelease(float x, float y) {
        if (editor.touchState.startTool != null) {
            // See if we should show the edit dialog after detecting a tap on one of the vertices.
            if (((ControlPoint)editor.touchState.startTool).getKind() == 2) {
                // This is the Manhattan distance in pixels from the press point, measured against
                // 10 dp. Moves of 6 px and 5 px total 11 px.
                if (Math.abs(x - editor.touchState.startPoint.x) + Math.abs(y - editor.touchState.startPoint.y) > DimensionUtils.dpToPixels(10) || ((ControlPoint)editor.touchState.startTool).getKind() != 2) {
                    // Not a tap, leave the drag state as it is.
                    return;
                }

                // The user has selected the figure to edit, so show the edit dialog.
                openEditDialog(editor.touchState.startTool);
            } else if (((ControlPoint)editor.touchState.startTool).getKind() == 4 || ((ControlPoint)editor.touchState.startTool).getKind() == 8) {
                // Move the component to where the user lifted the finger.
                editor.touchState.startTool.doMovementAction(editor.touchState.endPoint, editor.touchState.controlPoint, editor.figureSettings, editor.componentsById);
                editor.refresh();
            }

            // deselect runs again after the action. A non-tap release of kind 2 has already
            // returned, so in that case startTool stays set until the next press overwrites it.
            if (editor.touchState.startTool != null) {
                editor.touchState.startTool.deselect(editor.componentsById);
            }

            // startTool is cleared so later moves without a new press drag nothing.
            editor.touchState.startTool = null;

            editor.refresh();
        }
    }
}
