/*
 * Carries a loaded frame together with its sequence and its position within that sequence, all
 * fixed at construction.
 */
package com.mitatix.stickfighter.events;

import com.mitatix.stickfighter.model.Frame;
import com.mitatix.stickfighter.model.Sequence;

public class FrameLoadedEvent {
	private Sequence mSequence;
	private Frame mFrame;
	private int mFramePosition;

	/**
	 * Position comes before the frame in the argument list.
	 */
	public FrameLoadedEvent(Sequence sequence, int framePosition, Frame frame) {
		mSequence = sequence;
		mFramePosition = framePosition;
		mFrame = frame;
	}

	public Sequence getSequence() {
		return mSequence;
	}

	public int getFramePosition() {
		return mFramePosition;
	}

	public Frame getFrame() {
		return mFrame;
	}
}
