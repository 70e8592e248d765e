/*
 * Holds touch tracking state: the selected object and the touch-down, last and current points,
 * each null until it is set.
 */
package com.mitatix.stickfighter.activities;

import android.graphics.PointF;

import com.mitatix.stickfighter.sequences.SelectableObject;

public class TouchState
{
	public SelectableObject CurrentlySelectedObject = null;

	/* Motion event related fields. */

	public PointF TouchDownPoint = null;
	public PointF LastTouchPoint = null;
	public PointF CurrentTouchPoint = null;
}
