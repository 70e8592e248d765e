/*
 * Immutable snapshot of one blended animation object: its points, type ID and ARGB colour, as
 * built by Frame.Interpolate2. DrawObject maps the model points to the screen through
 * DrawInformation. Type 2 is drawn as a circle, type 1 as a line, and any other type ID draws
 * nothing.
 */
package com.mitatix.stickfighter.sequences;

import android.graphics.Canvas;
import android.graphics.Paint;

public class InterpolatedAnimationObject {
	public final InterpolatedAnchorPoint[] AnchorPoints;
	public final int AnimationObjectTypeId;	
	public final int ArgbColor;	
	
	public InterpolatedAnimationObject (InterpolatedAnchorPoint[] anchorPoints, int animationObjectTypeId, int argbColor) {
		AnchorPoints = anchorPoints;
		AnimationObjectTypeId = animationObjectTypeId;
		ArgbColor = argbColor;
	}
	
	/**
     * Draws object to canvas (type 2: circle, type 1: line)
     */
    public void DrawObject(DrawInformation drawInformation, Canvas canvas, Paint objectPaint, boolean editing) {
    	if (this.AnimationObjectTypeId == 2) {
			InterpolatedAnchorPoint anchor1 = AnchorPoints[0];
			InterpolatedAnchorPoint anchor2 = AnchorPoints[1];
			float x1 = drawInformation.TranslateToScreenX(anchor1.X);
			float y1 = drawInformation.TranslateToScreenY(anchor1.Y);
			float x2 = drawInformation.TranslateToScreenX(anchor2.X);
			float y2 = drawInformation.TranslateToScreenY(anchor2.Y);
			float deltaX = Math.abs(x1 - x2);
			float deltaY = Math.abs(y1 - y2);
			float centerX = (x1 + x2) / 2;
			float centerY = (y1 + y2) / 2;
			// The two anchors are the ends of a diameter: screen points (0,0) and (6,8) give
			// centre (3,4) and radius 5.
			float radius = (float) (Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2)) / 2);
			canvas.drawCircle(centerX, centerY, radius, objectPaint);
		}
    	else if (this.AnimationObjectTypeId == 1) {
			// Both types read only the first two points, so the array needs at least two entries.
			InterpolatedAnchorPoint anchor1 = AnchorPoints[0];
			InterpolatedAnchorPoint anchor2 = AnchorPoints[1];
			float x1 = drawInformation.TranslateToScreenX(anchor1.X);
			float y1 = drawInformation.TranslateToScreenY(anchor1.Y);
			float x2 = drawInformation.TranslateToScreenX(anchor2.X);
			float y2 = drawInformation.TranslateToScreenY(anchor2.Y);
			canvas.drawLine(x1, y1, x2, y2, objectPaint);
		}
    }	
    
}
