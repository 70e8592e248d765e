/*
 * Holds one drag's start and end tools and points, plus a control point.
 */
package com.mitatix.stickfighter.figures;

import android.graphics.PointF;

public class DragState {
    public TouchTool startTool;
    public TouchTool endTool;
    public PointF startPoint;
    public PointF endPoint;
    public PointF controlPoint;
}
