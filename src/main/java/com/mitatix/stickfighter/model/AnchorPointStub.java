package com.mitatix.stickfighter.model;

import android.graphics.PointF;

///location and flags of an anchor point, without connections
public class AnchorPointStub {
    /**
     * The passed PointF is kept, not copied, so caller changes show through.
     */
    public final PointF Location;
    public final int Flags;

    public AnchorPointStub(PointF location, int flags) {
        this.Location = location;
        this.Flags = flags;
    }
}
