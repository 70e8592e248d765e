package com.mitatix.stickfighter.model;

import android.graphics.PointF;
import android.util.SparseArray;

/**
 * Editing contract for objects on a frame. Each method receives the anchor point SparseArray so
 * point state can change alongside the object's own state.
 */
public interface SelectableObject {
	/**
	 * Selects this object and marks anchor points as selected as well
	 */
	void Select(SparseArray<AnchorPoint> anchorPoints);
	/**
	 * Deselects this object and resets states for anchor points
	 */
	void Deselect(SparseArray<AnchorPoint> anchorPoints);
	/**
	 * Returns whether this object is a viable delete candidate
	 */
	boolean IsDeleteCandidate();
	/**
	 * Performs necessary movements/actions for this AnimationObject based on the change in
	 * touch points from frame to frame and which points were selected
	 */
	void DoMovementAction(PointF startPoint, PointF endPoint, DrawInformation drawInformation, SparseArray<AnchorPoint> anchorPoints);
	/**
	 * Performs reflection/rotation for this AnimationObject
	 */
	void DoReflectionAction(PointF startPoint, PointF endPoint, DrawInformation drawInformation, SparseArray<AnchorPoint> anchorPoints);
}
