/*
 * Signals a cancelled operation, tagged with which kind of operation was cancelled.
 */
package com.mitatix.stickfighter.events;

public class CancelEvent {
    private final CancelEventType type;

    public CancelEvent(CancelEventType type) {
        this.type = type;
    }

    public CancelEventType getType() {
        return type;
    }
}
