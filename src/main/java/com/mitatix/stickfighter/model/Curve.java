/*
 * Draws a quadratic Bézier from the first anchor to the third, shaped by the second anchor as its
 * control point. All drawing reuses one static Path that is rewound before each use, so the draw
 * calls on different Curves must not run at the same time. The edit marks depend on the global
 * ActionModeActivity.ActiveActionMode. Modes 0 and 1 tint the shared CURVE_EDIT paint and draw
 * guide lines from each end to the control point before the anchors. Mode 2 draws only the
 * anchors.
 */
package com.mitatix.stickfighter.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.mitatix.stickfighter.activities.ActionModeActivity;

import java.util.ArrayList;

public class Curve extends AnimationObject
{
	public Curve( long animationObjectId, long frameId, ArrayList<AnchorPoint> anchorPoints, int argbColor )
	{
		super( animationObjectId, frameId, anchorPoints, AnimationObject.CURVE_TYPE, argbColor );
	}
	
	@Override
	public void DrawEditMarks( DrawInformation drawInformation, Canvas drawCanvas )
	{
		if ( ActionModeActivity.ActiveActionMode == 0 )
		{
			// setColor changes the paint held in the shared cache, so the colour stays for later
			// users of CURVE_EDIT. For any mode other than 0, 1 or 2, the last colour set is used.
			drawInformation.PAINT_CACHE.CURVE_EDIT.setColor( Color.argb( 0xaa, 0xcc, 0x00, 0x00 ) );
		}
		else if ( ActionModeActivity.ActiveActionMode == 1 )
		{
			drawInformation.PAINT_CACHE.CURVE_EDIT.setColor( Color.argb( 0xaa, 0x33, 0xe5, 0xb5 ) );
		}
		else if ( ActionModeActivity.ActiveActionMode == 2 )
		{
			//Draw anchor points and return
			super.DrawEditMarks(drawInformation, drawCanvas);
			return;
		}
		
		// Exactly the first three anchors are read as start, control and end; fewer than three
		// throws from get().
		AnchorPoint startPoint = GetAnchorPoints().get(0);
		AnchorPoint middlePoint = GetAnchorPoints().get(1);
		AnchorPoint endPoint = GetAnchorPoints().get(2);
		
		float startX_Cart = drawInformation.TranslateToScreenX(Float.valueOf(startPoint.GetX()));
		float startY_Cart = drawInformation.TranslateToScreenY(Float.valueOf(startPoint.GetY()));
		float middleX_Cart = drawInformation.TranslateToScreenX(Float.valueOf(middlePoint.GetX()));
		float middleY_Cart = drawInformation.TranslateToScreenY(Float.valueOf(middlePoint.GetY()));
		float endX_Cart = drawInformation.TranslateToScreenX(Float.valueOf(endPoint.GetX()));
		float endY_Cart = drawInformation.TranslateToScreenY(Float.valueOf(endPoint.GetY()));
		
		// rewind() clears the path's contents but keeps its internal storage for reuse.
		CurvePath.rewind();
		CurvePath.moveTo(startX_Cart, startY_Cart);
		CurvePath.lineTo(middleX_Cart, middleY_Cart);
		drawCanvas.drawPath(CurvePath, drawInformation.PAINT_CACHE.CURVE_EDIT);
		
		CurvePath.rewind();
		// The second guide is drawn from the end toward the control point, so the two lines meet
		// at the control anchor.
		CurvePath.moveTo(endX_Cart, endY_Cart);
		CurvePath.lineTo(middleX_Cart, middleY_Cart);
		drawCanvas.drawPath(CurvePath, drawInformation.PAINT_CACHE.CURVE_EDIT);
		
		super.DrawEditMarks( drawInformation, drawCanvas );
	}

	@Override
	protected void DrawHighlight( DrawInformation drawInformation, Canvas drawCanvas )
	{
		AnchorPoint startPoint = GetAnchorPoints().get(0);
		AnchorPoint controlPoint = GetAnchorPoints().get(1);
		AnchorPoint endPoint = GetAnchorPoints().get(2);
		
		float startX_Cart = drawInformation.TranslateToScreenX(Float.valueOf(startPoint.GetX()));
		float startY_Cart =drawInformation.TranslateToScreenY(Float.valueOf(startPoint.GetY()));
		float controlX_Cart = drawInformation.TranslateToScreenX(Float.valueOf(controlPoint.GetX()));
		float controlY_Cart =drawInformation.TranslateToScreenY(Float.valueOf(controlPoint.GetY()));
		float endX_Cart = drawInformation.TranslateToScreenX(Float.valueOf(endPoint.GetX()));
		float endY_Cart = drawInformation.TranslateToScreenY(Float.valueOf(endPoint.GetY()));
		
		CurvePath.rewind();
		CurvePath.moveTo(startX_Cart, startY_Cart);
		// The curve passes through start and end but not through the control point. With start
		// (0,0), control (50,100) and end (100,0), its midpoint is (start+2*control+end)/4 =
		// (50,50).
		CurvePath.quadTo(controlX_Cart, controlY_Cart, endX_Cart, endY_Cart);
		
		drawCanvas.drawPath(CurvePath, drawInformation.PAINT_CACHE.ANIMATION_OBJECT_HIGHLIGHT);
	}

	@Override
	protected void DrawObject( DrawInformation drawInformation, Canvas drawCanvas, Paint drawPaint )
	{
		AnchorPoint startPoint = GetAnchorPoints().get(0);
		AnchorPoint controlPoint = GetAnchorPoints().get(1);
		AnchorPoint endPoint = GetAnchorPoints().get(2);
		
		float startX_Cart = drawInformation.TranslateToScreenX(Float.valueOf(startPoint.GetX()));
		float startY_Cart =drawInformation.TranslateToScreenY(Float.valueOf(startPoint.GetY()));
		float controlX_Cart = drawInformation.TranslateToScreenX(Float.valueOf(controlPoint.GetX()));
		float controlY_Cart =drawInformation.TranslateToScreenY(Float.valueOf(controlPoint.GetY()));
		float endX_Cart = drawInformation.TranslateToScreenX(Float.valueOf(endPoint.GetX()));
		float endY_Cart = drawInformation.TranslateToScreenY(Float.valueOf(endPoint.GetY()));
		
		CurvePath.rewind();
		CurvePath.moveTo(startX_Cart, startY_Cart);
		CurvePath.quadTo(controlX_Cart, controlY_Cart, endX_Cart, endY_Cart);
		
		drawCanvas.drawPath(CurvePath, drawPaint);
	}
	
	/**
	 * One Path shared by every Curve instance, so drawing does not allocate a new Path.
	 */
	public static final Path CurvePath = new Path();
}
