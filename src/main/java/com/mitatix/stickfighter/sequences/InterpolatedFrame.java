/*
 * Draws a precomputed interpolated pose: the same gray surround and background rectangle as Frame,
 * then each blended object in its own colour. It makes no database access, draws no frame number,
 * shadows or edit marks, and does not read previousFrame.
 */
package com.mitatix.stickfighter.sequences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

public class InterpolatedFrame implements DrawableFrame {
	private final InterpolatedAnimationObject[] interpolatedAnimationObjects;
	
	public InterpolatedFrame(InterpolatedAnimationObject[] interpolatedAnimationObjects) {
		this.interpolatedAnimationObjects = interpolatedAnimationObjects;		
	}

	@Override
	public void Draw(Context requestingContext, DrawInformation drawInformation, Canvas canvas, boolean editing, Frame previousFrame, int backgroundColor) {
		canvas.drawColor(Color.LTGRAY);	//surface outside of drawable area
		RectF drawableArea = drawInformation.GetDrawableArea();
		Frame.BACKGROUND_PAINT.setColor(backgroundColor);
		canvas.drawRect(drawableArea, Frame.BACKGROUND_PAINT);

    	for (InterpolatedAnimationObject interpolatedObject : interpolatedAnimationObjects) {    		
			// OBJECT_PAINT is a static paint shared with Frame, so it is recoloured before each
			// object.
			AnimationObject.OBJECT_PAINT.setColor(interpolatedObject.ArgbColor);
    		interpolatedObject.DrawObject(drawInformation, canvas, AnimationObject.OBJECT_PAINT, editing);
    	}
	}
}
