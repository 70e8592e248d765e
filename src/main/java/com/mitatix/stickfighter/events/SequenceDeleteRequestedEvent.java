/*
 * Names the sequence whose deletion is requested; it is set once in the constructor.
 */
package com.mitatix.stickfighter.events;

import com.mitatix.stickfighter.model.Sequence;

public class SequenceDeleteRequestedEvent {
	private Sequence mSequence;

	public SequenceDeleteRequestedEvent(Sequence sequence) {
		mSequence = sequence;
	}

	public Sequence getSequence() {
		return mSequence;
	}
}
