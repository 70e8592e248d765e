/*
 * Tap tool for FrameEditorFragment. A press picks the nearest joint within selectThreshold, moves
 * are ignored, and a short tap on a kind-2 joint applies its reflection action and then clears the
 * selection.
 */
package com.mitatix.stickfighter.fragments;

import android.graphics.PointF;

import com.mitatix.stickfighter.activities.HitResult;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.TouchDispatcher;
import com.mitatix.stickfighter.figures.TouchTool;

class TapSelectTool extends TouchDispatcher {

    final FrameEditorFragment editor;

    TapSelectTool(FrameEditorFragment frameEditorFragment) {
        this.editor = frameEditorFragment;
    }

    private void moveFigure(TouchTool startTool) {
        startTool.doReflectionAction(this.editor.touchState.endPoint, this.editor.touchState.controlPoint, this.editor.figureSettings, this.editor.componentsById);
        this.editor.refresh();
    }


    @Override
    protected void onPress(float x, float y) {
        // All three points start at the press. Because onMove does nothing, endPoint and
        // controlPoint still hold the press position when moveFigure passes them on.
        this.editor.touchState.startPoint = new PointF(x, y);
        this.editor.touchState.endPoint = new PointF(x, y);
        this.editor.touchState.controlPoint = new PointF(x, y);
        HitResult hitResult = this.editor.findNearestComponent(x, y);
        if (hitResult != null && (hitResult.distance < this.editor.selectThreshold)) {
            this.editor.touchState.startTool = hitResult.point;
        } else {
            this.editor.touchState.startTool = null;
        }
    }

    @Override
    protected void onMove(float x, float y) {

    }

    @Override
    protected void onRelease(float x, float y) {
        if (this.editor.touchState.startTool == null) {
            return;
        }
        // Only a release close to the press counts as a tap
        float distance = Math.abs(x - this.editor.touchState.startPoint.x) + Math.abs(y - this.editor.touchState.startPoint.y);
        if (distance > 20) {
            return;
        }
        ControlPoint startPoint = (ControlPoint) this.editor.touchState.startTool;
        // For other kinds, startTool stays set after the release.
        if (startPoint.getKind() == 2) {
            moveFigure(this.editor.touchState.startTool);
            if (this.editor.touchState.startTool != null)
                this.editor.touchState.startTool.deselect(this.editor.componentsById);
            this.editor.touchState.startTool = null;
            this.editor.refresh();
        }
    }
}
