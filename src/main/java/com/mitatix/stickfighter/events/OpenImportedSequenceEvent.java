/*
 * Carries no data; its type alone serves as the signal.
 */
package com.mitatix.stickfighter.events;

public class OpenImportedSequenceEvent {
	public OpenImportedSequenceEvent() {
	}
}
