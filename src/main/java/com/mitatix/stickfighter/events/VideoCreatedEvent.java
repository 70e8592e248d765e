/*
 * Reports the outcome of creating a video from a sequence, with a success flag, the output file's
 * absolute path and an error message.
 */
package com.mitatix.stickfighter.events;

import com.mitatix.stickfighter.model.Sequence;

public class VideoCreatedEvent {
	private boolean mIsSuccessful;
	private String mErrorMessage;
	private Sequence mSequence;
	private String mAbsoluteFilePath;

	/**
	 * The path precedes the error message among the arguments, matching BackupSavedEvent.
	 */
	public VideoCreatedEvent(Sequence sequence, boolean isSuccessful, String absoluteFilePath, String errorMessage) {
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
