/*
 * Draws a circle whose two anchors are the ends of a diameter: the centre is their midpoint and
 * the radius is half the distance between them, both in screen pixels. DrawHighlight and
 * DrawObject use the same geometry and differ only in the paint, with the highlight always using
 * the cached highlight paint.
 */
package com.mitatix.stickfighter.model;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class Circle extends AnimationObject
{
	public Circle( long animationObjectId, long frameId, ArrayList<AnchorPoint> anchorPoints, int argbColor )
	{
		super( animationObjectId, frameId, anchorPoints, AnimationObject.CIRCLE_TYPE, argbColor );
	}

	@Override
	protected void DrawHighlight( DrawInformation drawInformation,	Canvas drawCanvas )
	{
		//Line ends (anchors)
		AnchorPoint anchorPoint1 = GetAnchorPoints().get(0);
		// At least two anchors are required; only the first two are read.
		AnchorPoint anchorPoint2 = GetAnchorPoints().get(1);
		
	    //Convert percentage x,y to cartesian x,y
		float drawStartX_Cart = drawInformation.TranslateToScreenX( anchorPoint1.GetX() );
		float drawStartY_Cart = drawInformation.TranslateToScreenY( anchorPoint1.GetY() );
		float drawEndX_Cart = drawInformation.TranslateToScreenX( anchorPoint2.GetX() );
		float drawEndY_Cart = drawInformation.TranslateToScreenY( anchorPoint2.GetY() );
		
		float xDelta = Math.abs(drawStartX_Cart - drawEndX_Cart);
		float yDelta = Math.abs(drawStartY_Cart - drawEndY_Cart);
		// For example, anchors at screen (100,100) and (160,180) give a centre of (130,140).
		float circleCenterX = (drawStartX_Cart + drawEndX_Cart) / 2.0f;
		float circleCenterY = (drawStartY_Cart + drawEndY_Cart) / 2.0f;
		// Continuing the example, the deltas are 60 and 80, the distance is 100, and the radius is
		// 50.
		float circleRadius = (float)(Math.sqrt(Math.pow(xDelta, 2.0) + Math.pow(yDelta, 2.0))/2.0);
		
		drawCanvas.drawCircle(circleCenterX, circleCenterY, circleRadius , drawInformation.PAINT_CACHE.ANIMATION_OBJECT_HIGHLIGHT);
	}

	@Override
	protected void DrawObject( DrawInformation drawInformation, Canvas drawCanvas, Paint drawPaint )
	{
		//Line ends (anchors)
		AnchorPoint anchorPoint1 = GetAnchorPoints().get(0);
		AnchorPoint anchorPoint2 = GetAnchorPoints().get(1);
		
	    //Convert percentage x,y to cartesian x,y
		float drawStartX_Cart = drawInformation.TranslateToScreenX( anchorPoint1.GetX() );
		float drawStartY_Cart = drawInformation.TranslateToScreenY( anchorPoint1.GetY() );
		float drawEndX_Cart = drawInformation.TranslateToScreenX( anchorPoint2.GetX() );
		float drawEndY_Cart = drawInformation.TranslateToScreenY( anchorPoint2.GetY() );
		
		float xDelta = Math.abs(drawStartX_Cart - drawEndX_Cart);
		float yDelta = Math.abs(drawStartY_Cart - drawEndY_Cart);
		float circleCenterX = (drawStartX_Cart + drawEndX_Cart) / 2.0f;
		float circleCenterY = (drawStartY_Cart + drawEndY_Cart) / 2.0f;
		// Same formula as in DrawHighlight, so both draws line up exactly.
		float circleRadius = (float)(Math.sqrt(Math.pow(xDelta, 2.0) + Math.pow(yDelta, 2.0))/2.0);
		
		drawCanvas.drawCircle(circleCenterX, circleCenterY, circleRadius , drawPaint);
	}
}
