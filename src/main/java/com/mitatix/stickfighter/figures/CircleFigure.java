/*
 * Draws a circle whose diameter runs between the figure's first two joints, after both joints are
 * converted to screen coordinates.
 */
package com.mitatix.stickfighter.figures;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class CircleFigure extends Figure {
	public CircleFigure(long objId, long animId, ArrayList figureJoints, int color) {
		super(objId, animId, figureJoints, (byte) 2, color);
	}

	/**
	 * Outline variant painted with the viewport's highlight paint; it needs at least two joints.
	 */
	@Override
	protected void drawShape(Viewport vp, Canvas canvas) {
		ControlPoint p1 = (ControlPoint) getJoints().get(0), p2 = (ControlPoint) getJoints().get(1);
		float x1 = vp.toScreenX(p1.getX()), y1 = vp.toScreenY(p1.getY()), x2 = vp.toScreenX(p2.getX()), y2 = vp
				.toScreenY(p2.getY()), w = Math.abs(x1 - x2), h = Math.abs(y1 - y2);
		// The radius is half the distance between the joints. For screen points (0,0) and (30,40):
		// w=30, h=40, distance 50, radius 25, centre (15,20).
		float radius = (float) (Math.sqrt(Math.pow(h, 2.0) + Math.pow(w, 2.0)) / 2.0);
		canvas.drawCircle((x1 + x2) / 2.0f, (y1 + y2) / 2.0f, radius, vp.view.highlightPaint);
	}
	
	/**
	 * Same geometry as drawShape, but painted with the caller's paint.
	 */
	@Override
	protected void drawShapeWith(Viewport vp, Canvas canvas, Paint paint) {
		ControlPoint p1 = (ControlPoint) getJoints().get(0), p2 = (ControlPoint) getJoints().get(1);
		float x1 = vp.toScreenX(p1.getX()), y1 = vp.toScreenY(p1.getY()), 
				x2 = vp.toScreenX(p2.getX()), y2 = vp.toScreenY(p2.getY()), 
				w = Math.abs(x1 - x2), h = Math.abs(y1 - y2);
		float radius = (float) (Math.sqrt(Math.pow(h, 2.0) + Math.pow(w, 2.0)) / 2.0);
		canvas.drawCircle((x1 + x2) / 2.0f, (y1 + y2) / 2.0f, radius, paint);
	}

}
