/*
 * Converts anchor coordinates, given as percentages from 0 to 100, to screen pixels inside a
 * centred area that keeps the required height/width ratio, and converts them back. Each
 * constructor records the view size, then SetDrawableValues computes the usable size and offsets,
 * which the drawable-area rectangle and every translation rely on. The Canvas constructor always
 * treats the longer side as the width, while the View constructor takes the sizes as given. The
 * paint cache is sized from the view width.
 */
package com.mitatix.stickfighter.model;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.mitatix.stickfighter.views.PaintCache;

/***
 * Holds info about the size of the drawable area as well as cached paint objects for reuse during drawing.
 *
 */
public class DrawInformation
{
	public DrawInformation( float heightWidthRatio, Canvas drawCanvas )
	{
		OriginalHeightWidthRatio = heightWidthRatio;
		// Taking max and min makes the layout landscape whatever the canvas orientation.
		DrawViewWidth = Math.max(drawCanvas.getWidth(), drawCanvas.getHeight());
		DrawViewHeight = Math.min(drawCanvas.getWidth(), drawCanvas.getHeight());
		// This must run before the rectangle below is filled, since it sets the offsets and the
		// usable size.
		SetDrawableValues();
		CurrentDrawableArea = new RectF();
		CurrentDrawableArea.left = OffsetX;
		CurrentDrawableArea.top = OffsetY;
		CurrentDrawableArea.right = OffsetX + UsableCanvasWidth;
		CurrentDrawableArea.bottom= OffsetY + UsableCanvasHeight;
		PAINT_CACHE = new PaintCache(DrawViewWidth);
	}

	public DrawInformation( float heightWidthRatio, View view )
	{
		OriginalHeightWidthRatio = heightWidthRatio;
		DrawViewWidth = view.getWidth();
		DrawViewHeight = view.getHeight();
		SetDrawableValues();
		CurrentDrawableArea = new RectF();
		CurrentDrawableArea.left = OffsetX;
		CurrentDrawableArea.top = OffsetY;
		CurrentDrawableArea.right = OffsetX + UsableCanvasWidth;
		CurrentDrawableArea.bottom= OffsetY + UsableCanvasHeight;
		PAINT_CACHE = new PaintCache( DrawViewWidth );
	}

	public RectF GetDrawableArea()
	{
		return CurrentDrawableArea;
	}

	private RectF CurrentDrawableArea = new RectF();

	private void SetDrawableValues()
	{
		// For example, a 1000x800 view with a ratio of 0.5 has a canvas ratio of 0.8 > 0.5, so the
		// width is kept at 1000, the height becomes 500, OffsetX is 0 and OffsetY is (800-500)/2 =
		// 150.
		float canvasHeightWidthRatio = DrawViewHeight/DrawViewWidth;
		if ( canvasHeightWidthRatio > OriginalHeightWidthRatio )
		{
			UsableCanvasHeight = DrawViewWidth*OriginalHeightWidthRatio;
			UsableCanvasWidth = DrawViewWidth;
		}
		else
		{
			UsableCanvasHeight = DrawViewHeight;
			// Otherwise the full height is kept and the width shrinks: an 800x400 view with a
			// ratio of 0.8 uses 500x400 with OffsetX 150.
			UsableCanvasWidth = DrawViewHeight/OriginalHeightWidthRatio;
		}

		OffsetX = (DrawViewWidth - UsableCanvasWidth)/2.0f;
		OffsetY = (DrawViewHeight - UsableCanvasHeight)/2.0f;
	}

	public float TranslateToScreenX( float percentageX )
	{
		// With the 1000x500 area above, 50% gives 0 + 1000*50*0.01 = 500.
		return OffsetX + UsableCanvasWidth*percentageX*.01f;
	}

	public float TranslateToScreenY( float percentageY )
	{
		return OffsetY + UsableCanvasHeight*percentageY*.01f;
	}

	public float TranslateToPercentageX( float cartesianX )
	{
		// This is the inverse of TranslateToScreenX. Points outside the usable area give values
		// below 0 or above 100.
		float translateToAbsXPercentage = ((cartesianX - OffsetX) / UsableCanvasWidth)*100.0f;
		return translateToAbsXPercentage;
	}

	public float TranslateToPercentageY( float cartesianY )
	{
		float translatedToPercentY = ((cartesianY - OffsetY) / UsableCanvasHeight)*100.0f;
		return translatedToPercentY;
	}

	public float GetDrawableWidth()
	{
		return UsableCanvasWidth;
	}

	public float GetDrawableHeight()
	{
		return UsableCanvasHeight;
	}

	private float OriginalHeightWidthRatio;
	private float DrawViewWidth;
	private float DrawViewHeight;
	private float UsableCanvasHeight;
	private float UsableCanvasWidth;
	private float OffsetX;
	private float OffsetY;
	public final PaintCache PAINT_CACHE;
}
