package com.mitatix.stickfighter.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.figures.Viewport;
import com.mitatix.stickfighter.util.ViewUtils;

/**
 * Draws one frame of the sequence, with its number, into a new bitmap off the UI thread.
 */
class FrameRenderTask extends AsyncTask<Void, Void, Bitmap> {
    final FrameAdapter adapter;
    private Sequence figure;
    private Frame frame;
    private ImageView thumbnailView;
    private int cellWidth;

    FrameRenderTask(FrameAdapter adapter, Sequence figure, int position, ImageView thumbnailView) {
        this.adapter = adapter;
        this.figure = figure;
        // The frame is looked up here on the UI thread, while the index still matches the list.
        this.frame = figure.getFrames().getAtPosition(position);
        this.thumbnailView = thumbnailView;

        // Fall back on screen width if the view has not been measured yet
        cellWidth = thumbnailView.getWidth();
        if (cellWidth == 0) {
            cellWidth = ViewUtils.getScreenWidth((Activity) thumbnailView.getContext()) / adapter.columns;
        }
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        Bitmap bitmap = Bitmap.createBitmap(cellWidth, (int) (cellWidth * figure.getHeightWidthRatio()), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.LTGRAY);
        frame.drawFrame(new Viewport(figure.getHeightWidthRatio(), canvas), canvas, false, null,
                true, figure.getBackgroundColor(), true);

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        thumbnailView.setImageBitmap(bitmap);
    }
}
