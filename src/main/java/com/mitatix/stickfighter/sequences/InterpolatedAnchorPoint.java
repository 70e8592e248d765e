/*
 * Immutable blended X and Y position that Frame.Interpolate2 produces for one anchor.
 */
package com.mitatix.stickfighter.sequences;

public class InterpolatedAnchorPoint {
	public final float X;
	public final float Y;
	
	public InterpolatedAnchorPoint(float x, float y) {
		X = x;
		Y = y;
	}
}
