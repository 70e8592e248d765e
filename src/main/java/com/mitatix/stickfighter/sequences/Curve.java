package com.mitatix.stickfighter.sequences;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.mitatix.stickfighter.activities.ActionModeActivity;

import java.util.ArrayList;

/// A Curve contains anchor points for the ends of the line, and one in the
/// body of the line, to create a curve.
public class Curve extends AnimationObject {
	/// <summary>
	/// Create a new Curve for the provided frameId, ID, and list of anchor 
	/// points with color.
	/// </summary>
	/// <param name="id">The ID of the object.</param>
	/// <param name="frameId">The ID of the frame we're attached to.</param>
	/// <param name="anchorPoints">The list of anchor points to add.</param>
	/// <param name="argbColor">The color of the object.</param>
	public Curve(long id, long frameId, ArrayList<AnchorPoint> anchorPoints, int argbColor) {
		// The 3 is CURVE_TYPE, the type id that is stored and that the factory reads back.
		super(id, frameId, anchorPoints, 3, argbColor);
	}
	
	/// Draw the object to the screen.
	@Override
	protected void DrawObject(DrawInformation drawInformation, Canvas drawCanvas, Paint drawPaint) {
		// Grab the points that make up this curve.
		
		final AnchorPoint pt0 = GetAnchorPoints().get(0);
		// Index 1 is the control point: the curve runs from point 0 to point 2 and only bends
		// toward point 1.
		final AnchorPoint pt1 = GetAnchorPoints().get(1);
		final AnchorPoint pt2 = GetAnchorPoints().get(2);
		
		// Draw the line appropriately scaled.
		final float x0 = drawInformation.TranslateToScreenX(pt0.GetX());
		final float y0 = drawInformation.TranslateToScreenY(pt0.GetY());
		final float x1 = drawInformation.TranslateToScreenX(pt1.GetX());
		final float y1 = drawInformation.TranslateToScreenY(pt1.GetY());
		final float x2 = drawInformation.TranslateToScreenX(pt2.GetX());
		final float y2 = drawInformation.TranslateToScreenY(pt2.GetY());

			
		// rewind clears the previous object's segments but keeps the storage of the one static
		// path that every Curve reuses.
		CurvePath.rewind();
		CurvePath.moveTo(x0, y0);
		// This is a quadratic Bézier with midpoint (p0 + 2·p1 + p2) / 4, so p0=(0,0), p1=(10,20),
		// p2=(20,0) peaks at (10,10).
		CurvePath.quadTo(x1, y1, x2, y2);
		drawCanvas.drawPath(CurvePath, drawPaint);
	}
	
	/// Draw the object to the screen with a highlight.
	@Override
	protected void DrawHighlight(DrawInformation drawInformation, Canvas drawCanvas) {
		// Grab the points that make up this curve.
		final AnchorPoint pt0 = GetAnchorPoints().get(0);
		final AnchorPoint pt1 = GetAnchorPoints().get(1);
		final AnchorPoint pt2 = GetAnchorPoints().get(2);
		
		// Draw the line appropriately scaled.
		final float x0 = drawInformation.TranslateToScreenX(pt0.GetX());
		final float y0 = drawInformation.TranslateToScreenY(pt0.GetY());
		final float x1 = drawInformation.TranslateToScreenX(pt1.GetX());
		final float y1 = drawInformation.TranslateToScreenY(pt1.GetY());
		final float x2 = drawInformation.TranslateToScreenX(pt2.GetX());
		final float y2 = drawInformation.TranslateToScreenY(pt2.GetY());

		CurvePath.rewind();
		CurvePath.moveTo(x0, y0);
		CurvePath.quadTo(x1, y1, x2, y2);
		drawCanvas.drawPath(CurvePath, HIGHLIGHT_PAINT);
	}
	
	/**
	 * Draw any edit marks associated with this object (lines to other control
	 * points, for example.)
	 */
	@Override
	public void DrawEditMarks(DrawInformation drawInformation, Canvas canvas) {
		// Let's provide our own color feedback marks.
		if (ActionModeActivity.ActiveActionMode == 0) {
			// Alpha 170 of 255 makes the marks about two-thirds opaque.
			CURVE_EDIT_PAINT.setColor(Color.argb(170, 204, 0, 0));
		} else if (ActionModeActivity.ActiveActionMode == 1) {
			CURVE_EDIT_PAINT.setColor(Color.argb(170, 51, 229, 181));
		} else if (ActionModeActivity.ActiveActionMode == 2) {
			// No edit marks in this mode.
			return;
		}
		
		// Grab the points that make up this curve.
		final AnchorPoint pt0 = GetAnchorPoints().get(0);
		final AnchorPoint pt1 = GetAnchorPoints().get(1);
		final AnchorPoint pt2 = GetAnchorPoints().get(2);

		final float x0 = drawInformation.TranslateToScreenX(pt0.GetX());
		final float y0 = drawInformation.TranslateToScreenY(pt0.GetY());
		final float x1 = drawInformation.TranslateToScreenX(pt1.GetX());
		final float y1 = drawInformation.TranslateToScreenY(pt1.GetY());
		final float x2 = drawInformation.TranslateToScreenX(pt2.GetX());
		final float y2 = drawInformation.TranslateToScreenY(pt2.GetY());
		
		// Draw the line from the first anchor point to the control point.
		CurvePath.rewind();
		CurvePath.moveTo(x0, y0);
		// Each end is joined to the control point, showing the handles that shape the curve.
		CurvePath.lineTo(x1, y1);
		canvas.drawPath(CurvePath, CURVE_EDIT_PAINT);
		
		// Draw the line from the second anchor point to the control point.
		CurvePath.rewind();
		CurvePath.moveTo(x2, y2);
		CurvePath.lineTo(x1, y1);
		canvas.drawPath(CurvePath, CURVE_EDIT_PAINT);
		
		// Mode 2 returns before this call, so the base edit marks are skipped too. Any unlisted
		// mode keeps the last color set, which starts as LTGRAY.
		super.DrawEditMarks(drawInformation, canvas);
	}
	
	public static final Path CurvePath = new Path();
	
	private static final Paint CURVE_EDIT_PAINT;
	static {
		// Enable painter.
		CURVE_EDIT_PAINT = new Paint();
		CURVE_EDIT_PAINT.setColor(Color.LTGRAY);
		CURVE_EDIT_PAINT.setStyle(Paint.Style.STROKE);
		CURVE_EDIT_PAINT.setAntiAlias(true);
		CURVE_EDIT_PAINT.setStrokeWidth(2);
		
		// Set up alternating segment lengths for an interesting dotted-line effect.
		DashPathEffect enableDash = new DashPathEffect(new float[] { 4, 4 }, 0);
		// Intervals {4, 4} draw 4 pixels and skip 4, starting at phase 0.
		CURVE_EDIT_PAINT.setPathEffect(enableDash);
	}
}
