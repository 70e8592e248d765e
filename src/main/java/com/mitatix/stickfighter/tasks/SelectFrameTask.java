/*
 * Background task that saves the frame, clears its id map and joint chain caches, and returns a
 * FrameChangeEvent for BaseTask to post.
 */
package com.mitatix.stickfighter.tasks;

import com.mitatix.stickfighter.event.FrameChangeEvent;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.Figure;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;

import java.util.Iterator;

public class SelectFrameTask extends BaseTask {
    private final Frame frame;

    public SelectFrameTask(Frame f) {
        this.frame = f;
    }

    protected FrameChangeEvent showFrame() {
        // Unlike SaveFrameTask there is no catch here, so an exception from updateFrame ends
        // doWork before the caches are cleared or the event is built.
        GameRepositoryHolder.getInstance().updateFrame(frame);

        frame.clearStrokeMap();

        for (Iterator strokes = frame.getStrokes().iterator(); strokes.hasNext();) {
            for (Iterator joints = ((Figure) strokes.next()).getJoints().iterator(); joints.hasNext();) {

                ((ControlPoint) joints.next()).clearChainCache();
            }
        }

        System.gc();

        return new FrameChangeEvent(frame);
    }

    @Override
    protected Object doWork() {
        return showFrame();
    }
}
