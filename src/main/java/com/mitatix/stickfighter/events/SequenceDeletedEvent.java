/*
 * Reports the outcome of deleting a sequence: the sequence, a success flag and an error message,
 * all set only by the constructor.
 */
package com.mitatix.stickfighter.events;

import com.mitatix.stickfighter.model.Sequence;

public class SequenceDeletedEvent {
    private boolean mIsSuccessful;
    private String mErrorMessage;
    private Sequence mSequence;

    /**
     * Unlike BackupSavedEvent, no file path is carried.
     */
    public SequenceDeletedEvent(Sequence sequence, boolean isSuccessful, String errorMessage) {
        mSequence = sequence;
        mIsSuccessful = isSuccessful;
        mErrorMessage = errorMessage;
    }

    public Sequence getSequence() {
        return mSequence;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public boolean isSuccessful() {
        return mIsSuccessful;
    }
}
