/*
 * Maps a numeric figure type id to a concrete Figure: 1 is LineStroke, 2 CircleFigure and 3
 * CurveFigure. Any other id throws IllegalArgumentException.
 */
package com.mitatix.stickfighter.figures;

import java.util.ArrayList;

public class FigureFactory {
	public static Figure create(int objTypeId, long objId, long animId, ArrayList sourceJoints, int color) {
		Figure newObject = null;
		
		switch(objTypeId) {
		case 1:
			newObject = new LineStroke(objId, animId, sourceJoints, color);
			break;
		case 2:
			newObject = new CircleFigure(objId, animId, sourceJoints, color);
			break;
		case 3:
			newObject = new CurveFigure(objId, animId, sourceJoints, color);
            break;
		// This means no null is ever returned; an unknown id fails at once.
		default:
			throw new IllegalArgumentException("Animation object type not recognized!");
		}
		
		return newObject;
	}
}
