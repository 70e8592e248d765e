/*
 * Background task that writes the frame to the repository, clears the frame's id map and each
 * joint's chain cache, and returns an AnimationFrameEvent for BaseTask to post.
 */
package com.mitatix.stickfighter.tasks;

import android.util.Log;

import com.mitatix.stickfighter.event.AnimationFrameEvent;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.Figure;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;

import java.util.Iterator;

public class SaveFrameTask extends BaseTask {
    private final Frame frame;

    public SaveFrameTask(Frame f) {
        frame = f;
    }

    protected AnimationFrameEvent saveFrame() {
        // A failed save is only logged. The caches are still cleared and the event is still
        // returned.
        try {
            GameRepositoryHolder.getInstance().updateFrame(frame);
        } catch (Exception e) {
            Log.e("HELLO", "FAILED SaveFrameTask: "+e.getMessage());
        }

        // The id map is dropped so the next buildStrokeMap reflects the saved figures.
        frame.clearStrokeMap();

        for (Iterator strokes = frame.getStrokes().iterator(); strokes.hasNext();) {
            for (Iterator joints = ((Figure) strokes.next()).getJoints().iterator(); joints.hasNext();) {

                ((ControlPoint) joints.next()).clearChainCache();
            }
        }

        System.gc();

        return new AnimationFrameEvent(frame);
    }

    @Override
    protected Object doWork() {
        return saveFrame();
    }
}
