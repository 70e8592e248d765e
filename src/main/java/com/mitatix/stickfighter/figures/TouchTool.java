package com.mitatix.stickfighter.figures;

import android.graphics.PointF;
import android.util.SparseArray;

/**
 * Callbacks get the start and end of a drag step, the viewport and the joints by id.
 */
public interface TouchTool {
    public boolean isDeleteCandidate();
    public void doMovementAction(PointF dragStart, PointF dragDest, Viewport vp, SparseArray points);
    public void doReflectionAction(PointF dragStart, PointF dragDest, Viewport vp, SparseArray points);
    public void deselect(SparseArray points);
    public void select(SparseArray points);
}
