package com.mitatix.stickfighter.figures;

import android.graphics.Canvas;

/**
 * Draws a frame on the sequence's background colour, optionally with joint marks.
 */
public interface Renderable {
	void renderLayer(Viewport vp, Canvas canvas, boolean renderJoints, Frame frame, int backgroundColor);
}
