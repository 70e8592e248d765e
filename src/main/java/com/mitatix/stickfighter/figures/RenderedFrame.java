/*
 * Precomputed frame of StrokeShapes, such as Frame.tween produces. It paints the canvas and
 * background as Frame.drawFrame does, then draws each shape in its own colour.
 */
package com.mitatix.stickfighter.figures;

import android.graphics.Canvas;

import com.mitatix.stickfighter.StickFighterApplication;
import com.mitatix.stickfighter.activities.R;

public class RenderedFrame  implements Renderable  {
    private final StrokeShape[] shapes;
    private static int canvasColor = StickFighterApplication.getAppContext().getResources().getColor(R.color.canvas);

    public RenderedFrame(StrokeShape[] shapes) {
        this.shapes = shapes;
    }

    /**
     * prev is ignored, so there is no onion skin, and no highlights or joints are drawn; isCurrent
     * is only passed on to each shape.
     */
    @Override
    public void renderLayer(Viewport v, Canvas c, boolean isCurrent, Frame prev, int backgroundColor) {
        c.drawColor(canvasColor);
        v.view.whiteFillPaint.setColor(backgroundColor);
        c.drawRect(v.getBounds(), v.view.whiteFillPaint);

        for (StrokeShape strokeShape : shapes) {
            v.view.outlinePaint.setColor(strokeShape.color);
            strokeShape.draw(v, c, v.view.outlinePaint, isCurrent);
        }
    }
}
