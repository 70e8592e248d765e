/*
 * Pairs a PointF position with an integer index in final fields.
 */
package com.mitatix.stickfighter.figures;

import android.graphics.PointF;

public class IndexedPoint {
	public final PointF position;
	public final int index;
	
	public IndexedPoint(PointF pos, int pointIndex) {
		position = pos;
		index = pointIndex;
	}
}
