package com.mitatix.stickfighter.figures;

import android.graphics.Canvas;

/**
 * Draws one layer of a frame, optionally with joint marks.
 */
public interface Renderable {
	void renderLayer(Viewport vp, Canvas canvas, boolean renderJoints, Frame frame, int layerIdx);
}
