package com.mitatix.stickfighter.sequences;

import java.util.ArrayList;

public class AnimationObjectFactory {
	/**
	 * Maps a stored type id to its concrete shape. Any id other than LINE_TYPE, CIRCLE_TYPE or
	 * CURVE_TYPE throws IllegalArgumentException.
	 */
	public static AnimationObject CreateAnimationObject(int AnimationTypeId, long animationObjectId, long frameId, ArrayList<AnchorPoint> anchorPoints, int argbColor) {
		AnimationObject ao = null;
		switch (AnimationTypeId) {
			case AnimationObject.LINE_TYPE:
				ao = new Line(animationObjectId, frameId, anchorPoints, argbColor);
				break;
			case AnimationObject.CIRCLE_TYPE:
				ao = new Circle(animationObjectId, frameId, anchorPoints, argbColor);
				break;
			case AnimationObject.CURVE_TYPE:
				ao = new Curve(animationObjectId, frameId, anchorPoints, argbColor);
				break;
			default:
				throw new IllegalArgumentException("Animation object type not recognized!");
		}
		
		return ao;
	}
	
}
