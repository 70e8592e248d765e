/*
 * Holds one Sequence given to the constructor and returns that same reference from getSequence.
 */
package com.mitatix.stickfighter.event;

import com.mitatix.stickfighter.figures.Sequence;

/**
 * Event carrying a sequence.
 */
public class SequenceEvent
{
  private Sequence sequence;


  public SequenceEvent(Sequence sequence_)
  {
    sequence = sequence_;
  }


  public Sequence getSequence()
  {
    return sequence;
  }

}
