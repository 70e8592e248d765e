/*
 * Holds one shape blended between two frames, with its anchor points, type id and color fixed at
 * construction, and draws it. DrawObject picks a line, circle or curve by the type id, maps each
 * point through DrawInformation to screen coordinates, and makes one Canvas call with the caller's
 * paint.
 */
package com.mitatix.stickfighter.model;

import android.graphics.Canvas;
import android.graphics.Paint;

public class InterpolatedAnimationObject {
	/**
	 * The number and order of points depend on the type: two for a line or circle, three for a
	 * curve.
	 */
	public final InterpolatedAnchorPoint[] AnchorPoints;
	public final int AnimationObjectTypeId;
	public final int ArgbColor;
	public InterpolatedAnimationObject(InterpolatedAnchorPoint[] anchorPoints, int animationObjectTypeId, int argbColor) {
		AnchorPoints = anchorPoints;
		AnimationObjectTypeId = animationObjectTypeId;
		ArgbColor = argbColor;
	}
	
	/**
	 * Type ids other than 1, 2 and 3 match no branch and draw nothing.
	 */
	public void DrawObject(DrawInformation DrawInfo, Canvas DrawCanvas, Paint drawPaint, boolean drawEditMarks) {
		//Circle
		if (AnimationObjectTypeId == 2) {
			// The two points are opposite ends of a diameter, so the center is their midpoint and
			// the radius is half their distance. Example: screen points (0,0) and (6,8) give
			// center (3,4) and radius sqrt(36+64)/2 = 5.
			InterpolatedAnchorPoint CircleStartPoint = AnchorPoints[0];
			InterpolatedAnchorPoint CircleBottomPoint = AnchorPoints[1];
			float CircleStartDisplayX = DrawInfo.TranslateToScreenX(CircleStartPoint.X);
			float CircleStartDisplayY = DrawInfo.TranslateToScreenY(CircleStartPoint.Y);
			float CircleBottomDisplayX = DrawInfo.TranslateToScreenX(CircleBottomPoint.X);
			float CircleBottomDisplayY = DrawInfo.TranslateToScreenY(CircleBottomPoint.Y);

			float CircleRadiusX = Math.abs(CircleStartDisplayX - CircleBottomDisplayX);
			float CircleRadiusY = Math.abs(CircleStartDisplayY - CircleBottomDisplayY);

			float CircleCenterX = (CircleStartDisplayX + CircleBottomDisplayX) / 2;
			float CircleCenterY = (CircleStartDisplayY + CircleBottomDisplayY) / 2;
			float CircleTrueRadius = (float)(Math.sqrt(Math.pow(CircleRadiusX, 2) + Math.pow(CircleRadiusY, 2)) / 2);

			DrawCanvas.drawCircle(CircleCenterX, CircleCenterY, CircleTrueRadius, drawPaint);
		}
		//Line
		else if (AnimationObjectTypeId == 1) {
			//Draw line body
			InterpolatedAnchorPoint LineStartPoint = AnchorPoints[0];
			InterpolatedAnchorPoint LineEndPoint = AnchorPoints[1];

			float LineStartPointDisplayX = DrawInfo.TranslateToScreenX(LineStartPoint.X);
			float LineStartPointDisplayY = DrawInfo.TranslateToScreenY(LineStartPoint.Y);
			float LineEndPointDisplayX = DrawInfo.TranslateToScreenX(LineEndPoint.X);
			float LineEndPointDisplayY = DrawInfo.TranslateToScreenY(LineEndPoint.Y);

			DrawCanvas.drawLine(LineStartPointDisplayX, LineStartPointDisplayY, LineEndPointDisplayX, LineEndPointDisplayY, drawPaint);
		}
		//Curve
		else if (AnimationObjectTypeId == 3) {
			InterpolatedAnchorPoint CurveStartPoint = AnchorPoints[0];
			InterpolatedAnchorPoint CurveControlPoint = AnchorPoints[1];
			InterpolatedAnchorPoint CurveEndPoint = AnchorPoints[2];

			float CurveStartPointDisplayX = DrawInfo.TranslateToScreenX(CurveStartPoint.X);
			float CurveStartPointDisplayY = DrawInfo.TranslateToScreenY(CurveStartPoint.Y);
			float CurveControlPointDisplayX = DrawInfo.TranslateToScreenX(CurveControlPoint.X);
			float CurveControlPointDisplayY = DrawInfo.TranslateToScreenY(CurveControlPoint.Y);
			float CurveEndPointDisplayX = DrawInfo.TranslateToScreenX(CurveEndPoint.X);
			float CurveEndPointDisplayY = DrawInfo.TranslateToScreenY(CurveEndPoint.Y);

			// The Path is a static field on Curve, so it is reused by every curve drawn here.
			// Rewind discards the previous contour, so only this quadratic segment from start
			// through control to end is drawn.
			Curve.CurvePath.rewind();
			Curve.CurvePath.moveTo(CurveStartPointDisplayX, CurveStartPointDisplayY);
			Curve.CurvePath.quadTo(CurveControlPointDisplayX, CurveControlPointDisplayY, CurveEndPointDisplayX, CurveEndPointDisplayY);
			DrawCanvas.drawPath(Curve.CurvePath, drawPaint);
		}
	}
	
}
