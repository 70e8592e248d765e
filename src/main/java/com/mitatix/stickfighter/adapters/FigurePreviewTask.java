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

class FigurePreviewTask extends AsyncTask<Void, Void, Bitmap> {
    final FigureListAdapter adapter;
    private Sequence figure;
    private ImageView previewView;

    private Bitmap previewBitmap;

    public FigurePreviewTask(FigureListAdapter adapter, Sequence figure, ImageView previewView) {
        this.adapter = adapter;
        this.figure = figure;
        this.previewView = previewView;

        // Create preview cell of appropriate size
        int cellWidth = this.previewView.getWidth();
        // For example, width 300 with a height/width ratio of 0.75 gives height 225.
        int cellHeight = (int) (cellWidth * this.figure.getHeightWidthRatio());

        // Fall back on screen width if we can't get the view's width
        if (cellWidth == 0 || cellHeight == 0) {
            cellWidth = ViewUtils.getScreenWidth((Activity) this.previewView.getContext()) / adapter.columns;
            cellHeight = (int) (cellWidth * this.figure.getHeightWidthRatio());
        }

        // Initialize canvas bitmap
        previewBitmap = Bitmap.createBitmap(cellWidth, cellHeight, Bitmap.Config.RGB_565);

        // Initialize canvas to a background
        Canvas bitmapCanvas = new Canvas(previewBitmap);
        bitmapCanvas.drawColor(Color.WHITE);

        // The white bitmap shows immediately, and onPostExecute sets the same bitmap after
        // drawing.
        this.previewView.setImageBitmap(previewBitmap);
        this.previewView.setTag(this);
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // Only the first frame is previewed. A figure with no frames throws here.
        Frame frame = figure.getFrames().getAtPosition(0);

        Canvas canvas = new Canvas(previewBitmap);
        canvas.drawColor(Color.LTGRAY);
        frame.drawFrame(new Viewport(figure.getHeightWidthRatio(), canvas), canvas, false, null,
                true, figure.getBackgroundColor(), false);

        return previewBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A view rebound to another figure in the meantime belongs to that figure's task.
        if (previewView.getTag() == this) {
            previewView.setImageBitmap(result);
        }
    }
}
