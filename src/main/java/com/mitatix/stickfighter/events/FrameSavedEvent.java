/*
 * Holds the saved frame given to its constructor.
 */
package com.mitatix.stickfighter.events;

import com.mitatix.stickfighter.model.Frame;

public class FrameSavedEvent {
	private Frame mSavedFrame;

	public FrameSavedEvent(Frame savedFrame) {
		mSavedFrame = savedFrame;
	}
}
