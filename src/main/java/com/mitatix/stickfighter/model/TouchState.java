/*
 * Plain mutable holder for the selected object, snap candidate and tracked touch points.
 */
package com.mitatix.stickfighter.model;

import android.graphics.PointF;

public class TouchState {
	public SelectableObject CurrentlySelectedObject;
	public SelectableObject PotentialSnapObject;
	public PointF TouchDownPoint;
	public PointF LastTouchPoint;
	public PointF CurrentTouchPoint;
}
