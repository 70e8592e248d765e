/*
 * Carries a rendered preview bitmap for the frame at a given position in a sequence; values are
 * set only in the constructor.
 */
package com.mitatix.stickfighter.events;

import android.graphics.Bitmap;

import com.mitatix.stickfighter.model.Sequence;

public class FramePreviewBitmapEvent {
	private Sequence mSequence;
	private Bitmap mBitmap;
	private int mFramePosition;

	/**
	 * Position precedes the bitmap among the arguments.
	 */
	public FramePreviewBitmapEvent(Sequence sequence, int framePosition, Bitmap bitmap) {
		mSequence = sequence;
		mFramePosition = framePosition;
		mBitmap = bitmap;
	}

	public Sequence getSequence() {
		return mSequence;
	}

	public int getFramePosition() {
		return mFramePosition;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
