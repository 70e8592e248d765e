/*
 * Fills one frame buffer on a background thread with up to keyFrameRate segments of playable
 * frames, starting at key frame startIndex. Each segment holds its start key frame followed by
 * tweens toward the next key frame. The list is cleared and refilled while locked, so code that
 * locks the same list only sees it finished. Loading stops early where the sequence runs out of
 * key frames.
 */
package com.mitatix.stickfighter.fragments;

import android.os.AsyncTask;

import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.Renderable;

import java.util.ArrayList;

class FrameLoaderTask extends AsyncTask<Void, Void, Void> {

    final SequencePlayerFragment owner;
    private int startIndex;
    private ArrayList targetFrames;

    public FrameLoaderTask(SequencePlayerFragment player, int firstIndex, ArrayList frames) {
        super();
        owner = player;
        startIndex = firstIndex;
        targetFrames = frames;
    }

    protected Void loadFrames(Void... voids) {
        synchronized (targetFrames) {
            targetFrames.clear();

            // keyFrameRate + 1 key frames are read because the last segment also needs its end
            // frame to tween toward.
            Frame[] sourceFrames = new Frame[owner.keyFrameRate + 1];
            for (int i = 0; i < owner.keyFrameRate + 1; i++) {
                sourceFrames[i] = owner.sequence.getFrames().getAtPosition(startIndex + i);
            }

            // frameRate / keyFrameRate is integer division: 36 fps at 4 key fps gives 9 frames per
            // segment, an interval of 1/9, and tweens at 1/9 through 8/9.
            float interval = 1.0f / (owner.frameRate / owner.keyFrameRate);
            for (int index = 0; index < owner.keyFrameRate; index++) {
                Frame start = sourceFrames[index];
                Frame next = sourceFrames[index + 1];
                if (start == null || next == null) {
                    break; // end of sequence (end of array)
                }

                start.buildStrokeMap();
                next.buildStrokeMap();

                // the start frame of each segment goes into the set
                targetFrames.add(start);
                // The step count equals the frames per segment minus the start frame, so each
                // segment adds 9 entries at 36 fps and 4 key fps.
                for (int step = 1; step < owner.frameRate / owner.keyFrameRate; step++) {
                    Renderable tween = Frame.tween(start, next, step * interval);
                    targetFrames.add(tween);
                }

                // The start frame's stroke map is dropped once its tweens exist; next keeps its
                // map and is rebuilt as the following start.
                start.clearStrokeMap();
            }

            return null;
        }
    }

    /**
     * Runs on the UI thread after loading finishes; it does nothing here.
     */
    protected void onFramesLoaded(Void result) {
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return loadFrames(voids);
    }

    @Override
    protected void onPostExecute(Void result) {
        onFramesLoaded(result);
    }
}
