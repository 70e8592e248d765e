/*
 * Holds the frame given as the new active frame, stored in mSavedFrame.
 */
package com.mitatix.stickfighter.events;

import com.mitatix.stickfighter.model.Frame;

public class PreviousFrameEvent {
	private Frame mSavedFrame;

	public PreviousFrameEvent(Frame newActiveFrame) {
		mSavedFrame = newActiveFrame;
	}
}
