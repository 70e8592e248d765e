package com.mitatix.stickfighter.activities;

import com.mitatix.stickfighter.figures.ControlPoint;

/**
 * The joint nearest to a touch, where it lies on screen and how far it is from the touch, in
 * screen pixels.
 */
public class HitResult {
    public final ControlPoint point;
    public final float x;
    public final float y;
    public final float distance;

    public HitResult(ControlPoint point, float x, float y, float distance) {
        this.point = point;
        this.x = x;
        this.y = y;
        this.distance = distance;
    }
}
