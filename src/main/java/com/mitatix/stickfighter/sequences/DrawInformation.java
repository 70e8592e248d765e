package com.mitatix.stickfighter.sequences;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

public class DrawInformation {
	// This class is used so that we have a standard for determining how to translate percentage valued coordinates to screen coords
	// - e.g. by having an area of 100x100 (height x width) in which we make a drawing. This drawing is scaled 
	// to fit on the canvas depending upon its size. When saving the drawing it is saved by percentage values of its height and width... 
	// thus the percentages need to map properly... hence this class is used 
	// DO NOT MAKE ANY SPEED IMPROVEMENTS WHICH MAKE THE CLASS INFLEXIBLE

	private float UsableCanvasWidth;
	private float UsableCanvasHeight;
	private float OffsetX;
	private float OffsetY;
	private float OriginalHeightWidthRatio;
	private float DrawViewWidth;
	private float DrawViewHeight;
	private RectF CurrentDrawableArea = new RectF();
	
	
	
	public DrawInformation(float originalHeightWidthRatio, Canvas drawCanvas) {
		this.OriginalHeightWidthRatio = originalHeightWidthRatio;
		
		// This overload always treats the longer side as width, so the layout is landscape even on
		// a portrait canvas. The View overload uses the sizes as given.
		this.DrawViewWidth = Math.max(drawCanvas.getWidth(), drawCanvas.getHeight());
		this.DrawViewHeight = Math.min(drawCanvas.getWidth(), drawCanvas.getHeight());
		
		this.SetDrawableValues();
		
		// The area is fixed at construction, so a resized view needs a new DrawInformation.
		this.CurrentDrawableArea = new RectF();
		this.CurrentDrawableArea.left = OffsetX;
		this.CurrentDrawableArea.top = OffsetY;
		this.CurrentDrawableArea.right = OffsetX + UsableCanvasWidth;
		this.CurrentDrawableArea.bottom = OffsetY + UsableCanvasHeight;
	}
	
	
	public DrawInformation(float originalHeightWidthRatio, View view) {
		this.OriginalHeightWidthRatio = originalHeightWidthRatio;
		
		this.DrawViewWidth = view.getWidth();
		this.DrawViewHeight = view.getHeight();
		
		this.SetDrawableValues();
		
		this.CurrentDrawableArea = new RectF();
		this.CurrentDrawableArea.left = OffsetX;
		this.CurrentDrawableArea.top = OffsetY;
		this.CurrentDrawableArea.right = OffsetX + UsableCanvasWidth;
		this.CurrentDrawableArea.bottom = OffsetY + UsableCanvasHeight;
	}
	
	
	public RectF GetDrawableArea() {
		return this.CurrentDrawableArea;
	}
	
	
	
	
	
	
	/**
	 * Fits the height/width ratio into the view and centres it. With a 1000x600 view and ratio
	 * 0.5, 0.6 > 0.5, so the usable area is 1000x500 with OffsetY 50. A zero width or ratio gives
	 * Infinity or NaN.
	 */
	private void SetDrawableValues() {
		float drawCanvasRatio = this.DrawViewHeight / this.DrawViewWidth;
		if (drawCanvasRatio > this.OriginalHeightWidthRatio) {
			// Determine higher in screen
			this.UsableCanvasHeight = this.DrawViewWidth * this.OriginalHeightWidthRatio;
			this.UsableCanvasWidth = this.DrawViewWidth;
		}
		else {
			// Determined wider in screen
			this.UsableCanvasHeight = this.DrawViewHeight;
			this.UsableCanvasWidth = this.DrawViewHeight / this.OriginalHeightWidthRatio;
		}
		
		this.OffsetX = (DrawViewWidth - UsableCanvasWidth) / 2;
		this.OffsetY = (DrawViewHeight - UsableCanvasHeight) / 2;
		
	}
	
	
	/**
	 * With that 1000-wide area and OffsetX 0, 50 percent maps to 500.
	 */
	public float TranslateToScreenX(float percentageX) {
		// This scales the interpreted percentage value to a usable screen coordinate
		return (this.OffsetX + (this.UsableCanvasWidth * percentageX * 0.01f));
	}
	
	
	public float TranslateToScreenY(float percentageY) {
		// This scales the interpreted percentage value to a usable screen coordinate
		return (this.OffsetY + (this.UsableCanvasHeight * percentageY * 0.01f));
	}
	
	
	
	/**
	 * Inverse of TranslateToScreenX. Screen points outside the drawable area give values below 0
	 * or above 100.
	 */
	public float TranslateToPercentageX(float ScreenX) {
		return ((ScreenX - this.OffsetX) / this.UsableCanvasWidth) * 100;
	}
	
	
	
	public float TranslateToPercentageY(float ScreenY) {
		return ((ScreenY - this.OffsetY) / this.UsableCanvasHeight) * 100;
	}

	
	public float GetDrawableWidth() {
		return this.UsableCanvasWidth;
	}
	
	
	public float GetDrawableHeight() {
		return this.UsableCanvasHeight;
	}


}
