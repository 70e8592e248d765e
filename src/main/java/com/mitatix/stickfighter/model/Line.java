package com.mitatix.stickfighter.model;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * Line AnimationObject
 *
 */
public class Line extends AnimationObject {
	/**
	 * Creates a new Line
     * @param id ID for the new Line
     * @param frameId ID for the associated Frame
     * @param anchorPoints List of AnchorPoints for the new Line
     * @param argbColor Color of the new Line
	 */
	public Line(long id, long frameId, ArrayList<AnchorPoint> anchorPoints, int argbColor) {
		// Type 1 matches the line branch of InterpolatedAnimationObject.
		super(id, frameId, anchorPoints, 1, argbColor);
	}

    @Override
    protected void DrawHighlight(DrawInformation drawInformation, Canvas drawCanvas) {
        //Draw selection background outline
        AnchorPoint LineStartPoint = GetAnchorPoints().get(0);
        // The first point is the start and the second is the end; further points are ignored. At
        // least two are required.
        AnchorPoint LineEndPoint = GetAnchorPoints().get(1);

        float LineStartPointDisplayX = drawInformation.TranslateToScreenX(LineStartPoint.GetX());
        float LineStartPointDisplayY = drawInformation.TranslateToScreenY(LineStartPoint.GetY());
        float LineEndPointDisplayX = drawInformation.TranslateToScreenX(LineEndPoint.GetX());
        float LineEndPointDisplayY = drawInformation.TranslateToScreenY(LineEndPoint.GetY());

        // Frame draws all highlights before any body, so this line ends up underneath the object
        // bodies.
        drawCanvas.drawLine(LineStartPointDisplayX, LineStartPointDisplayY, LineEndPointDisplayX, LineEndPointDisplayY, drawInformation.PAINT_CACHE.ANIMATION_OBJECT_HIGHLIGHT);
    }


    @Override
	protected void DrawObject(DrawInformation DrawInfo, Canvas DrawCanvas, Paint drawPaint) {
		//Draw line body
		AnchorPoint LineStartPoint = GetAnchorPoints().get(0);
		AnchorPoint LineEndPoint = GetAnchorPoints().get(1);

		float LineStartPointDisplayX = DrawInfo.TranslateToScreenX(LineStartPoint.GetX());
		float LineStartPointDisplayY = DrawInfo.TranslateToScreenY(LineStartPoint.GetY());
		float LineEndPointDisplayX = DrawInfo.TranslateToScreenX(LineEndPoint.GetX());
		float LineEndPointDisplayY = DrawInfo.TranslateToScreenY(LineEndPoint.GetY());

		DrawCanvas.drawLine(LineStartPointDisplayX, LineStartPointDisplayY, LineEndPointDisplayX, LineEndPointDisplayY, drawPaint);
	}
}
