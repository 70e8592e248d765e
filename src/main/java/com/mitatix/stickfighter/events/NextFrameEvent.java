/*
 * Holds the frame passed in as the new active frame.
 */
package com.mitatix.stickfighter.events;

import com.mitatix.stickfighter.model.Frame;

public class NextFrameEvent {
	private Frame mSavedFrame;

	public NextFrameEvent(Frame newActiveFrame) {
		mSavedFrame = newActiveFrame;
	}
}
