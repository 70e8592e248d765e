/*
 * Cancellable BusTask that removes a sequence from the repository. It deletes the sequence record,
 * then its frames one by one from the front of its FrameCache, then its figures. A DELETE_SEQUENCE
 * TypedEvent cancels it. The result is a SequenceImportEvent with a success flag and message.
 */
package com.mitatix.stickfighter.tasks;

import com.mitatix.stickfighter.event.EventType;
import com.mitatix.stickfighter.event.SequenceImportEvent;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.storage.GameRepository;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;

public class DeleteSequenceTask extends BusTask {

    private Sequence sequence;

    public DeleteSequenceTask(Sequence s) {
        sequence = s;
    }

    @Override
    protected EventType getEventType() {
        return EventType.DELETE_SEQUENCE;
    }

    protected SequenceImportEvent deleteFrames() {
        SequenceImportEvent evt;
        GameRepository repo = GameRepositoryHolder.getInstance();

        try {
            repo.deleteSequence(sequence);

            // The count is taken after deleteSequence.
            int numFrames = GameRepositoryHolder.getInstance().getFrameCount(sequence.getId());

            // Cancellation is checked before each frame, so frames already removed stay removed.
            // On cancel, finishTransaction is called and a failed event is returned.
            for (int i=0; i<numFrames; i++) {
                if (isCancelled()) {
                    repo.finishTransaction();

                    return new SequenceImportEvent(sequence, false, "User canceled delete");
                } else {
                    // Position 0 is read before it is removed, so the frame object is still in
                    // hand for deleteFrame.
                    Frame f = sequence.getFrames().getAtPosition(0);
                    sequence.getFrames().removeAtPosition(0);
                    repo.deleteFrame(f);
                }
            }

            repo.deleteFiguresOfSequence(sequence);

            evt = new SequenceImportEvent(sequence, true, null);
        } catch (Exception e) {
            // Any exception becomes a failed event carrying its message instead of propagating.
            evt = new SequenceImportEvent(sequence, false, e.getMessage());
        }

        return evt;
    }

    @Override
    protected Object doWork() {
        return deleteFrames();
    }
}
