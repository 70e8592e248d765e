/*
 * Immutable x, y pair used for tweened joint positions.
 */
package com.mitatix.stickfighter.figures;

public class Point2 {
    public final float x;
    public final float y;

    public Point2(float x1, float y1) {
        x = x1;
        y = y1;
    }
}
