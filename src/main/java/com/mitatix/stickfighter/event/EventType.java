package com.mitatix.stickfighter.event;

/**
 * Kinds of typed events.
 */
public enum EventType
{
  /**
   * Inserting a value shifts the ordinals of every value after it.
   */
  DELETE_SEQUENCE,
  IMPORT_SEQUENCE,
  SAVE_BACKUP,
  FRAME_DRAW
}
