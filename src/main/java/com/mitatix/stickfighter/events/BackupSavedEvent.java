/*
 * Reports the outcome of saving a sequence backup: which sequence, whether it succeeded, the
 * written file's absolute path and an error message.
 */
package com.mitatix.stickfighter.events;

import com.mitatix.stickfighter.model.Sequence;

public class BackupSavedEvent {
	private boolean mIsSuccessful;
	private String mErrorMessage;
	private Sequence mSequence;
	private String mAbsoluteFilePath;

	/**
	 * Values are fixed here, since the class has no setters.
	 */
	public BackupSavedEvent(Sequence sequence, boolean isSuccessful, String absoluteFilePath, String errorMessage) {
		mSequence = sequence;
		mIsSuccessful = isSuccessful;
		mErrorMessage = errorMessage;
		mAbsoluteFilePath = absoluteFilePath;
	}

	public Sequence getSequence() {
		return mSequence;
	}

	public String getAbsoluteFilePath() {
		return mAbsoluteFilePath;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public boolean isSuccessful() {
		return mIsSuccessful;
	}
}
