/*
 * Background task that saves the frame, makes sure a frame exists after it in the current
 * sequence, and clears the frame's cached lookups. It then returns a FrameSelectEvent for that
 * frame, which BaseTask posts.
 */
package com.mitatix.stickfighter.tasks;

import com.mitatix.stickfighter.event.FrameSelectEvent;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.Figure;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;

import java.util.Iterator;

public class AddFrameTask extends BaseTask {
    private final Frame frame;

    public AddFrameTask(Frame f) {
        this.frame = f;
    }

    protected FrameSelectEvent addNextFrame() {
        GameRepositoryHolder.getInstance().updateFrame(frame);

        // Only when no frame occupies position + 1 does the repository's duplicate of this frame
        // go into the cache, so an existing next frame is kept.
        if (Sequence.getCurrent().getFrames().getAtPosition((frame.getPosition() + 1)) == null) {
            Frame f = GameRepositoryHolder.getInstance().duplicateFrame(frame);

            Sequence.getCurrent().getFrames().put(f);
        }

        // The id map and each joint's chain cache are cleared after the save; the map is rebuilt
        // by the next buildStrokeMap.
        frame.clearStrokeMap();

        for (Iterator strokes = frame.getStrokes().iterator(); strokes.hasNext();) {
            for (Iterator joints = ((Figure) strokes.next()).getJoints().iterator(); joints.hasNext();) {

                ((ControlPoint) joints.next()).clearChainCache();
            }
        }

        System.gc();

        // Selects the frame that was passed in, not the duplicate.
        return new FrameSelectEvent(frame);
    }

    @Override
    protected Object doWork() {
        return addNextFrame();
    }

}
