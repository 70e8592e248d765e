package com.mitatix.stickfighter.figures;

import android.graphics.PointF;
import android.util.SparseArray;

/**
 * Callbacks get the current point, the touch-down point, the viewport and the pointer map.
 */
public interface TouchTool {
    public boolean isDragging();
    public void onTouchDown(PointF point, PointF touchDown, Viewport vp, SparseArray points);
    public void onTouchMove(PointF point, PointF touchDown, Viewport vp, SparseArray points);
    public void capturePointers(SparseArray points);
    public void releasePointers(SparseArray points);
}
