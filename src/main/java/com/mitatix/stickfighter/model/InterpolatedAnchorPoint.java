/*
 * Immutable x/y position computed when an anchor point is interpolated between frames.
 */
package com.mitatix.stickfighter.model;

public class InterpolatedAnchorPoint {
	public final float X;
	public final float Y;
	
	public InterpolatedAnchorPoint(float x, float y) {
		X = x;
		Y = y;
	}
}
