/*
 * Draws a quadratic Bezier curve from the first joint to the third, bent toward the second joint,
 * which serves as the control point. In modes 0 and 1, drawJoints also draws two handle lines from
 * the ends to the control joint, tinted per mode, before the point marks; in mode 2 only the marks
 * appear. All drawing reuses one static Path.
 */
package com.mitatix.stickfighter.figures;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.mitatix.stickfighter.activities.ActionModeState;

import java.util.ArrayList;

public class CurveFigure extends Figure {
	/**
	 * Shared by every curve instance, so each use starts with rewind, which clears the old contour
	 * while keeping the allocated storage.
	 */
	public static final Path sharedPath = new Path();

	public CurveFigure(long objId, long animId, ArrayList figureJoints, int color) {
		super(objId, animId, figureJoints, (byte) 3, color);
	}

	/**
	 * Needs three joints; painted with the viewport's highlight paint.
	 */
	@Override
	protected void drawShape(Viewport vp, Canvas canvas) {
		ControlPoint p1 = (ControlPoint) getJoints().get(0), 
				p2 = (ControlPoint) getJoints().get(1), 
				p3 = (ControlPoint) getJoints().get(2);

		float x1 = vp.toScreenX(p1.getX()), 
				y1 = vp.toScreenY(p1.getY()), 
				x2 = vp.toScreenX(p2.getX()), 
				y2 = vp.toScreenY(p2.getY()), 
				x3 = vp.toScreenX(p3.getX()), 
				y3 = vp.toScreenY(p3.getY());

		sharedPath.rewind();
		sharedPath.moveTo(x1, y1);
		// quadTo uses (x2,y2) as the control point, so the curve passes through the first and
		// third joints but generally not through the second.
		sharedPath.quadTo(x2, y2, x3, y3);
		canvas.drawPath(sharedPath, vp.view.highlightPaint);
	}
	
	@Override
	protected void drawShapeWith(Viewport vp, Canvas canvas, Paint paint) {
		ControlPoint p1 = (ControlPoint) getJoints().get(0), 
				p2 = (ControlPoint) getJoints().get(1), 
				p3 = (ControlPoint) getJoints().get(2);

		float x1 = vp.toScreenX(p1.getX()), 
				y1 = vp.toScreenY(p1.getY()), 
				x2 = vp.toScreenX(p2.getX()), 
				y2 = vp.toScreenY(p2.getY()), 
				x3 = vp.toScreenX(p3.getX()), 
				y3 = vp.toScreenY(p3.getY());

		sharedPath.rewind();
		sharedPath.moveTo(x1, y1);
		sharedPath.quadTo(x2, y2, x3, y3);
		canvas.drawPath(sharedPath, paint);
	}

	@Override
	public void drawJoints(Viewport vp, Canvas canvas) {
		// The handle colour depends on the mode, and an alpha of 170 out of 255 keeps the lines
		// semi-transparent. Any mode other than 0, 1 or 2 keeps the paint's previous colour.
		if (ActionModeState.currentMode == 0)
			vp.view.curvePathPaint.setColor(Color.argb(170, 204, 0, 0));
		else if (ActionModeState.currentMode == 1)
			vp.view.curvePathPaint.setColor(Color.argb(170, 51, 229, 181));
		else if (ActionModeState.currentMode == 2) {
			// Mode 2 skips the handle lines and draws only the joint marks.
			super.drawJoints(vp, canvas);
			
			return;
		}

		ControlPoint p1 = (ControlPoint) getJoints().get(0), 
				p2 = (ControlPoint) getJoints().get(1), 
				p3 = (ControlPoint) getJoints().get(2);

		float x1 = vp.toScreenX(p1.getX()), 
				y1 = vp.toScreenY(p1.getY()), 
				x2 = vp.toScreenX(p2.getX()), 
				y2 = vp.toScreenY(p2.getY()), 
				x3 = vp.toScreenX(p3.getX()), 
				y3 = vp.toScreenY(p3.getY());

		// Two separate paths draw the handles p1 to p2 and p3 to p2, then super draws the marks
		// over them.
		sharedPath.rewind();
		sharedPath.moveTo(x1, y1);
		sharedPath.lineTo(x2, y2);
		canvas.drawPath(sharedPath, vp.view.curvePathPaint);

		sharedPath.rewind();
		sharedPath.moveTo(x3, y3);
		sharedPath.lineTo(x2, y2);
		canvas.drawPath(sharedPath, vp.view.curvePathPaint);

		super.drawJoints(vp, canvas);
	}
}
