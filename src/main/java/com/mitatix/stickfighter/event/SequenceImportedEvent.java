package com.mitatix.stickfighter.event;

import com.mitatix.stickfighter.figures.Sequence;

/**
 * Emitted when the sequence has been imported and added to sequence
 * repository.
 */
public class SequenceImportedEvent
{
  private Sequence sequence;  // Original imported sequence
  private boolean success;    // Has it been imported successfully?
  private String message;     // Provide feedback to user


  /**
   * ImportTask posts this with success true and a null message, so callers must allow message to
   * be null.
   */
  public SequenceImportedEvent(Sequence sequence_, boolean success_, String message_)
  {
    sequence = sequence_;
    success = success_;
    message = message_;
  }


  public Sequence getSequence()
  {
    return sequence;
  }
}
