package com.mitatix.stickfighter.event;

import com.mitatix.stickfighter.figures.Sequence;

/**
 * Event carrying an imported sequence, a success flag and a message.
 */
public class SequenceImportEvent
{
  private Sequence sequence;  // Original imported sequence
  private boolean success;    // Has it been imported successfully?
  private String message;     // Provide feedback to user


  /**
   * Stores all three values as passed, with no checks, and none of them has a getter here.
   */
  public SequenceImportEvent(Sequence sequence_, boolean success_, String message_)
  {
    sequence = sequence_;
    success = success_;
    message = message_;
  }

}
