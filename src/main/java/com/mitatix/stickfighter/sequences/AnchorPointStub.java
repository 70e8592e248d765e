/*
 * Bundles a PointF location with flag bits; both fields are final, but the PointF itself stays
 * mutable.
 */
package com.mitatix.stickfighter.sequences;

import android.graphics.PointF;

public class AnchorPointStub {
    public final int Flags;
    public final PointF Location;

    public AnchorPointStub(PointF location, int flags) {
        this.Location = location;
        this.Flags = flags;
    }
}
