package com.mitatix.stickfighter.fragments;

import android.os.AsyncTask;

import com.mitatix.stickfighter.cache.FrameCache;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.Figure;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.util.ViewUtils;

/**
 * Async task to warm the cache of frame contents.
 *
 */
class FramePrepareTask extends AsyncTask<Void, Integer, Void> {

    final SequencePlayerFragment editor;

    /**
     * Create a new instance of the frame preparation task.
     *
     * @param editor the editor fragment that instantiated the task
     */
    FramePrepareTask(SequencePlayerFragment editor) {
        this.editor = editor;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The size is raised to Integer.MAX_VALUE before the loop, so the cache limit is at its
        // largest while every frame is loaded.
        FrameCache cache = editor.sequence.getFrames();
        cache.resize(Integer.MAX_VALUE);

        // The bound is read once, so a later change to totalFrames does not change how many frames
        // this run visits.
        int maxLoadCount = editor.totalFrames;

        // The loop also stops between frames once the task is cancelled.
        for (int i = 0; i < maxLoadCount && ! isCancelled(); i++) {
            Frame frame = cache.getAtPosition(i);

            // Any exception from one frame is swallowed, so the remaining frames still load and
            // progress still advances.
            try {
                frame.clearStrokeMap();

                for (Figure figure : frame.getStrokes()) {
                    for (ControlPoint joint : figure.getJoints()) {
                        joint.clearChainCache();
                    }
                }
            } catch (Exception e) { /* Do nothing */ }

            // Progress is the count of frames done, not an index: after frame 0 it reports 1, and
            // it reaches totalFrames, the max set in onPreExecute.
            publishProgress(i + 1);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Clear the reference to self from the editor.
        editor.frameLoadTask = null;

        // Hide the progress bar container.
        if (editor.getView() != null) {
            ViewUtils.fadeOutAndHide(editor.progressBarContainer);

            // Remove the touch listener from the progress bar container.
            editor.progressBarContainer.setOnTouchListener(null);
        }
    }

    @Override
    protected void onPreExecute() {
        // Make sure the progress bar max is set.
        editor.progressBar.setMax(editor.totalFrames);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only update the progress bar while the view exists.
        if (editor.getView() != null) {
            editor.progressBar.setProgress(values[0]);
        }
    }
}
