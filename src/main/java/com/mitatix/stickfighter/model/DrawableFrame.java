/*
 * Contract for rendering one frame onto a canvas, given the area mapping, whether to draw edit
 * marks, the frame and its zero-based position.
 */
package com.mitatix.stickfighter.model;

import android.graphics.Canvas;

public interface DrawableFrame
{
	public void Draw( DrawInformation drawInformation, Canvas drawCanvas, boolean drawEditMarks, Frame currentFrame, int currentFrameZeroBasedNumber );
}
