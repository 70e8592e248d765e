/*
 * Draws a blended frame built by Frame.Interpolate2. It clears the canvas, fills the drawable area
 * with the background color, then draws each interpolated object in its own color. Unlike Frame,
 * it draws no shadows, highlights, edit marks or frame numbers, and it never reads previousFrame.
 */
package com.mitatix.stickfighter.model;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.mitatix.stickfighter.R;
import com.mitatix.stickfighter.StickFighterApplication;

public class InterpolatedFrame implements DrawableFrame {
	private final InterpolatedAnimationObject[] interpolatedAnimationObjects;

	/**
	 * Read once from app resources when the class loads, then shared by every instance.
	 */
	private static int mCanvasColor = StickFighterApplication.getContext().getResources().getColor(R.color.canvas);

	public InterpolatedFrame(InterpolatedAnimationObject[] animationObjects) {
		interpolatedAnimationObjects = animationObjects;
	}

    @Override
    public void Draw(DrawInformation drawInformation, Canvas drawCanvas, boolean drawBackground, Frame previousFrame, int backgroundColor) {
        //Fill the background and set the canvas limits
        drawCanvas.drawColor(mCanvasColor);
        RectF drawableArea = drawInformation.GetDrawableArea();
        // The cached paints are shared and changed in place, so each color is set just before the
        // paint is used.
        drawInformation.PAINT_CACHE.FRAME_BACKGROUND.setColor(backgroundColor);
        drawCanvas.drawRect(drawableArea, drawInformation.PAINT_CACHE.FRAME_BACKGROUND);

        for (InterpolatedAnimationObject animObject : interpolatedAnimationObjects) {
            drawInformation.PAINT_CACHE.ANIMATION_OBJECT.setColor(animObject.ArgbColor);
            animObject.DrawObject(drawInformation, drawCanvas, drawInformation.PAINT_CACHE.ANIMATION_OBJECT, drawBackground);
        }
    }
}
