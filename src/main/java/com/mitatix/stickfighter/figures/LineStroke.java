/*
 * Straight-line figure between the first two joints, drawn in screen coordinates mapped through
 * the Viewport.
 */
package com.mitatix.stickfighter.figures;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class LineStroke extends Figure {

    /**
     * Type id 1 matches the line branch of StrokeShape.draw, so tweened lines draw the same way.
     */
    public LineStroke(long id, long frameID, ArrayList joints, int color) {
        super(id, frameID, joints, (byte) 1, color);
    }

    /**
     * Draws the highlight line in the view's highlightPaint. It needs at least two joints, and any
     * extra joints are ignored.
     */
    @Override
    protected void drawShape(Viewport v, Canvas c) {
        ControlPoint start = (ControlPoint) getJoints().get(0);
        ControlPoint end = (ControlPoint) getJoints().get(1);
        float startX = v.toScreenX(start.getX());
        float startY = v.toScreenY(start.getY());
        float endX = v.toScreenX(end.getX());
        float endY = v.toScreenY(end.getY());
        c.drawLine(startX, startY, endX, endY, v.view.highlightPaint);
    }

    /**
     * The same line drawn with the caller's paint, as Frame does for the onion skin.
     */
    @Override
    protected void drawShapeWith(Viewport v, Canvas c, Paint p) {
        ControlPoint start = (ControlPoint) getJoints().get(0);
        ControlPoint end = (ControlPoint) getJoints().get(1);
        float startX = v.toScreenX(start.getX());
        float startY = v.toScreenY(start.getY());
        float endX = v.toScreenX(end.getX());
        float endY = v.toScreenY(end.getY());
        c.drawLine(startX, startY, endX, endY, p);
    }
}
