/*
 * Draws a circle whose diameter is the segment between its first two anchor points, converted to
 * screen coordinates through DrawInformation. The highlight and the normal drawing use the same
 * geometry and differ only in paint. Both read get(0) and get(1), so fewer than two anchor points
 * throws an IndexOutOfBoundsException.
 */
package com.mitatix.stickfighter.sequences;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class Circle extends AnimationObject {
	public Circle(long id, long frameId, ArrayList<AnchorPoint> anchorPoints, int argbColor) {
		super(id, frameId, anchorPoints, AnimationObject.CIRCLE_TYPE, argbColor);
	}

	@Override
	protected void DrawHighlight(DrawInformation drawInformation, Canvas drawCanvas) {
		AnchorPoint center = this.GetAnchorPoints().get(0);
		AnchorPoint radius = this.GetAnchorPoints().get(1);
		
		
		float centerX = drawInformation.TranslateToScreenX(center.GetX());
		float centerY = drawInformation.TranslateToScreenY(center.GetY());
		
		
		float radiusX = drawInformation.TranslateToScreenX(radius.GetX());
		float radiusY = drawInformation.TranslateToScreenY(radius.GetY());		

		
		// With screen points (100,100) and (160,180), a=60 and b=80, so the distance is 100. That
		// gives radius 50 and centre (130,140), which is the midpoint and not the first point.
		float a = Math.abs(centerX - radiusX);
		float b = Math.abs(centerY - radiusY);

		float normalizedRadiusX = (centerX + radiusX) / 2;
		float normalizedRadiusY = (centerY + radiusY) / 2;
		float normalizedRadius = (float)(Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2)) / 2);
		drawCanvas.drawCircle(normalizedRadiusX, normalizedRadiusY, normalizedRadius, HIGHLIGHT_PAINT);
	}

	@Override
	protected void DrawObject(DrawInformation drawInformation, Canvas drawCanvas, Paint drawPaint) {
		AnchorPoint center = this.GetAnchorPoints().get(0);
		AnchorPoint radius = this.GetAnchorPoints().get(1);
		
		
		float centerX = drawInformation.TranslateToScreenX(center.GetX());
		float centerY = drawInformation.TranslateToScreenY(center.GetY());
		
		
		float radiusX = drawInformation.TranslateToScreenX(radius.GetX());
		float radiusY = drawInformation.TranslateToScreenY(radius.GetY());		

		
		float a = Math.abs(centerX - radiusX);
		float b = Math.abs(centerY - radiusY);

		float normalizedRadiusX = (centerX + radiusX) / 2;
		float normalizedRadiusY = (centerY + radiusY) / 2;
		float normalizedRadius = (float)(Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2)) / 2);
		drawCanvas.drawCircle(normalizedRadiusX, normalizedRadiusY, normalizedRadius, drawPaint);
	}
}
