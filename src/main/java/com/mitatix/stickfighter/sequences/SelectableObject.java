/*
 * Contract for editor objects that react to drag and reflect gestures between an old and a new
 * touch point, report whether they should be deleted, and toggle selection, each given anchor
 * points keyed by ID.
 */
package com.mitatix.stickfighter.sequences;

import android.graphics.PointF;

import java.util.HashMap;

public interface SelectableObject {
	void DoMovementAction(PointF newPoint, PointF oldPoint, DrawInformation drawInformation, HashMap<Long, AnchorPoint> anchorPointMap);
	void DoReflectionAction(PointF newPoint, PointF oldPoint, DrawInformation drawInformation, HashMap<Long, AnchorPoint> anchorPointMap);
	boolean IsDeleteCandidate();	
	void Select(HashMap<Long, AnchorPoint> anchorPointMap);
	void Deselect(HashMap<Long, AnchorPoint> anchorPointMap);
}
