/*
 * Holds a SelectableObject together with three distance values, DistanceX, DistanceY and
 * LinearDistance; every field is final and set only by the constructor.
 */
package com.mitatix.stickfighter.activities;

import com.mitatix.stickfighter.sequences.SelectableObject;

public class SelectableObjectResult {
	public final SelectableObject SelectableObject;
	public final float DistanceX;
	public final float DistanceY;
	public final float LinearDistance;
	
	public SelectableObjectResult(SelectableObject selectableObject, float distanceX, float distanceY, float linearDistance) {
		this.SelectableObject = selectableObject;
		this.DistanceX = distanceX;
		this.DistanceY = distanceY;
		this.LinearDistance = linearDistance;
	}
}
