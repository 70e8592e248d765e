/*
 * Lists the operations a CancelEvent can report as cancelled.
 */
package com.mitatix.stickfighter.events;

public enum CancelEventType {
    DELETE_SEQUENCE,
    IMPORT_SEQUENCE,
    SAVE_BACKUP
}
