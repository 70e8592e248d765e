package com.mitatix.stickfighter.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The texture layer a device gives a TextureView, which Robolectric's own shadow leaves out (its
 * listener never hears onSurfaceTextureAvailable and lockCanvas gives null). As on a device, the
 * view gets a SurfaceTexture once it is laid out and tells its listener; lockCanvas then draws into
 * a bitmap of the view's size, and each unlockCanvasAndPost keeps what the frame drew: Robolectric's
 * default graphics keep the lines and circles drawn, not pixels.
 */
@Implements(TextureView.class)
public class ShadowCanvasTextureView extends ShadowTextureView {
    @RealObject
    private TextureView view;
    private Bitmap buffer;
    final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

    @Filter(order = Filter.Order.AFTER)
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (buffer == null) {
            view.post(this::makeSurfaceTexture);
        }
    }

    private void makeSurfaceTexture() {
        SurfaceTexture texture = new SurfaceTexture(false);
        ReflectionHelpers.setField(view, "mSurface", texture);
        buffer = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
    }

    @Implementation
    protected synchronized Canvas lockCanvas(Rect dirty) {
        return buffer == null ? null : new Canvas(buffer);
    }

    @Implementation
    protected synchronized void unlockCanvasAndPost(Canvas canvas) {
        posted.add(drawn(canvas));
    }

    /** The lines and circles drawn on the canvas, in order. */
    static String drawn(Canvas canvas) {
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        StringBuilder drawn = new StringBuilder();
        for (int i = 0; i < shadow.getLinePaintHistoryCount(); i++) {
            ShadowCanvas.LinePaintHistoryEvent line = shadow.getDrawnLine(i);
            drawn.append("line ").append(line.startX).append(',').append(line.startY).append(' ')
                    .append(line.stopX).append(',').append(line.stopY).append('\n');
        }
        for (int i = 0; i < shadow.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent circle = shadow.getDrawnCircle(i);
            drawn.append("circle ").append(circle.centerX).append(',').append(circle.centerY).append('\n');
        }
        return drawn.toString();
    }
}
