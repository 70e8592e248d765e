/*
 * Fixed snapshot of a figure's geometry, type and colour that can be drawn without a Figure behind
 * it. draw maps each point through the Viewport and picks a drawing primitive from type; any other
 * type draws nothing.
 */
package com.mitatix.stickfighter.figures;

import android.graphics.Canvas;
import android.graphics.Paint;

public class StrokeShape {
    public final Point2 points[];
    public final int type;
    public final int color;

    public StrokeShape(Point2 points[], int type, int color) {
        this.points = points;
        this.type = type;
        this.color = color;
    }

    /**
     * Type 1 and type 2 need at least two points, and type 3 needs at least three.
     */
    public void draw(Viewport v, Canvas c, Paint paint, boolean showGuidePoints) {
        Paint p = paint;

        // type 1: line, type 2: circle spanned by two points, type 3: quadratic curve
        if (type == 1) {
            Point2 start = points[0];
            Point2 end = points[1];
            float startX = v.toScreenX(start.x);
            float startY = v.toScreenY(start.y);
            float endX = v.toScreenX(end.x);
            float endY = v.toScreenY(end.y);
            c.drawLine(startX, startY, endX, endY, p);
        } else
        if (type == 2) {
            Point2 start = points[0];
            Point2 end = points[1];
            float startX = v.toScreenX(start.x);
            float startY = v.toScreenY(start.y);
            float endX = v.toScreenX(end.x);
            float endY = v.toScreenY(end.y);
            float width = (float)Math.abs(startX - endX);
            float height = (float)Math.abs(startY - endY);
            // The circle's diameter is the screen distance between the two points, with its centre
            // at their midpoint. Points (0,0) and (6,8) give radius 5 centred at (3,4).
            float radius = (float)(Math.sqrt(Math.pow(width, 2D) + Math.pow(height, 2D)) / 2D);
            float centerX = (startX + endX) / 2.0F;
            float centerY = (startY + endY) / 2.0F;
            c.drawCircle(centerX, centerY, radius, p);
        } else
        if (type == 3) {
            Point2 start = points[0];
            Point2 mid = points[1];
            Point2 end = points[2];

            float startX = v.toScreenX(start.x);
            float startY = v.toScreenY(start.y);
            float midX = v.toScreenX(mid.x);
            float midY = v.toScreenY(mid.y);
            float endX = v.toScreenX(end.x);
            float endY = v.toScreenY(end.y);

            // Reuses CurveFigure's static path, rewound first so earlier segments are cleared.
            // Because the path is shared, curve draws must not overlap.
            CurveFigure.sharedPath.rewind();
            CurveFigure.sharedPath.moveTo(startX, startY);
            CurveFigure.sharedPath.quadTo(midX, midY, endX, endY);

            c.drawPath(CurveFigure.sharedPath, p);
        }
    }
}
