/*
 * Reports the outcome of importing a sequence: the resulting sequence, a success flag and an error
 * message.
 */
package com.mitatix.stickfighter.events;

import com.mitatix.stickfighter.model.Sequence;

public class SequenceImportedEvent {
	private boolean mIsSuccessful;
	private String mErrorMessage;
	private Sequence mSequence;

	/**
	 * Values are set only here; the class has no setters.
	 */
	public SequenceImportedEvent(Sequence sequence, boolean isSuccessful, String errorMessage) {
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
