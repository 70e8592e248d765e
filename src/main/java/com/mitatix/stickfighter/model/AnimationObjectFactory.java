/*
 * Maps a numeric type id (the same value GetXml writes as TypeId) to a Line, Circle or Curve; any
 * other id throws IllegalArgumentException.
 */
package com.mitatix.stickfighter.model;

import java.util.ArrayList;

public class AnimationObjectFactory
{
	public static AnimationObject CreateAnimationObject( int animationType, long animationObjectId, long frameId, ArrayList<AnchorPoint> anchorPoints, int argbColor )
	{
		switch ( animationType )
		{
			case AnimationObject.LINE_TYPE:
				return new Line( animationObjectId, frameId, anchorPoints, argbColor );
			case AnimationObject.CIRCLE_TYPE:
				return new Circle( animationObjectId, frameId, anchorPoints, argbColor );
			case AnimationObject.CURVE_TYPE:
				return new Curve( animationObjectId, frameId, anchorPoints, argbColor );
		}
		
		throw new IllegalArgumentException( "Animation object type not recognized!" );
	}
}
