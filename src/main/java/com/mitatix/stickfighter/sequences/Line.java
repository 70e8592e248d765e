/*
 * Animation object drawn as a straight segment between its first two anchor points. It is
 * registered with type ID 1, which InterpolatedAnimationObject also draws as a line.
 */
package com.mitatix.stickfighter.sequences;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class Line extends AnimationObject {

	public Line(long id, long frameId, ArrayList<AnchorPoint> anchorPoints, int argbColor) {
		// Type ID 1 passed to the base class marks this object as a line when it is interpolated
		// and drawn.
		super(id, frameId, anchorPoints, 1, argbColor);
	}

	@Override
	protected void DrawHighlight(DrawInformation drawInformation, Canvas drawCanvas) {
		// Uses the same geometry as DrawObject but with the inherited HIGHLIGHT_PAINT; both
		// convert model coordinates to screen coordinates through DrawInformation and need at
		// least two anchors.
		AnchorPoint anchor1 = GetAnchorPoints().get(0);
		AnchorPoint anchor2 = GetAnchorPoints().get(1);
		float x1 = drawInformation.TranslateToScreenX(anchor1.GetX());
		float y1 = drawInformation.TranslateToScreenY(anchor1.GetY());
		float x2 = drawInformation.TranslateToScreenX(anchor2.GetX());
		float y2 = drawInformation.TranslateToScreenY(anchor2.GetY());
		drawCanvas.drawLine(x1, y1, x2, y2, HIGHLIGHT_PAINT);
	}
	
	@Override
	protected void DrawObject(DrawInformation drawInformation, Canvas drawCanvas, Paint drawPaint) {
		AnchorPoint anchor1 = GetAnchorPoints().get(0);
		AnchorPoint anchor2 = GetAnchorPoints().get(1);
		float x1 = drawInformation.TranslateToScreenX(anchor1.GetX());
		float y1 = drawInformation.TranslateToScreenY(anchor1.GetY());
		float x2 = drawInformation.TranslateToScreenX(anchor2.GetX());
		float y2 = drawInformation.TranslateToScreenY(anchor2.GetY());
		drawCanvas.drawLine(x1, y1, x2, y2, drawPaint);
	}
}
