/*
 * Maps a 0–100 local coordinate space onto a letterboxed drawing rectangle centred in a canvas or
 * view, keeping the given height-to-width ratio. The constructors record the surface size, and
 * computeLayout derives the rectangle and per-unit scale from it. The conversion methods then
 * translate between local units and screen pixels in both directions.
 */
package com.mitatix.stickfighter.figures;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.mitatix.stickfighter.views.ToolPaints;

public class Viewport {
	private float ratio;
	private float offsetX, offsetY, drawWidth, drawHeight;
	private float unitX, unitY;
	private float canvasWidth, canvasHeight;
	private RectF bounds = new RectF();
	
	public final ToolPaints view;

	public Viewport(float drawingRatio, Canvas canvas) {
		this.ratio = drawingRatio;
		// For a canvas the longer side is always treated as the width, so a portrait canvas is
		// laid out as landscape.
		this.canvasWidth = Math.max(canvas.getWidth(), canvas.getHeight());
		this.canvasHeight = Math.min(canvas.getWidth(), canvas.getHeight());
		computeLayout();
		this.bounds = new RectF();
		this.bounds.left = offsetX;
		this.bounds.top = offsetY;
		this.bounds.right = offsetX + drawWidth;
		this.bounds.bottom = offsetY + drawHeight;
		
		this.view = new ToolPaints(canvasWidth);
	}

	public Viewport(float drawingRatio, View v) {
		this.ratio = drawingRatio;
		this.canvasWidth = v.getWidth();
		this.canvasHeight = v.getHeight();
		computeLayout();
		this.bounds = new RectF();
		this.bounds.left = offsetX;
		this.bounds.top = offsetY;
		this.bounds.right = offsetX + drawWidth;
		this.bounds.bottom = offsetY + drawHeight;
		
		this.view = new ToolPaints(canvasWidth);
	}

	/**
	 * Example: a 1920x1080 surface with ratio 0.5 has a current ratio of 0.5625, which is above
	 * 0.5. That gives drawHeight 960, drawWidth 1920, offsetY 60 and offsetX 0, so toScreenY(50) =
	 * 60 + 9.6*50 = 540.
	 */
	private void computeLayout() {
		// figure out whether side or top and bottom bars necessary (simulate
		// letterbox)
		float currentRatio = canvasHeight / canvasWidth;

		if (currentRatio > ratio) {
			// top and bottom bars necessary
			drawHeight = canvasWidth * ratio;
			drawWidth = canvasWidth;
		} else {
			// side bars necessary
			drawHeight = canvasHeight;
			drawWidth = canvasHeight / ratio;
		}

		// measure drawing unit sizes
		unitY = drawHeight * 0.01f;
		unitX = drawWidth * 0.01f;
		offsetX = (canvasWidth - drawWidth) / 2.0f;
		offsetY = (canvasHeight - drawHeight) / 2.0f;
	}

	public float toScreenX(float xValue) {
		return offsetX + unitX * xValue;
	}
	
	public RectF getBounds() {
		return bounds;
	}

	public float toScreenY(float yValue) {
		return offsetY + unitY * yValue;
	}

	public float toLocalX(float xValue) {
		// Inverse of toScreenX: dividing by drawWidth and multiplying by 100 is the same as
		// dividing by unitX.
		return ((xValue - offsetX) / drawWidth) * 100;
	}

	public float toLocalY(float yValue) {
		return ((yValue - offsetY) / drawHeight) * 100;
	}
}
