/*
 * Wraps a single Frame, set once in the constructor, as an event payload.
 */
package com.mitatix.stickfighter.event;

import com.mitatix.stickfighter.figures.Frame;

/**
 * Event carrying a frame.
 */
public class AnimationFrameEvent
{
  private Frame frame;


  public AnimationFrameEvent(Frame frame_)
  {
    frame = frame_;
  }

}
