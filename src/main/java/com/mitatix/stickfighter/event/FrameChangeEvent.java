/*
 * Carries one Frame, given to the constructor, as event payload.
 */
package com.mitatix.stickfighter.event;

import com.mitatix.stickfighter.figures.Frame;

/**
 * Event carrying a frame.
 */
public class FrameChangeEvent
{
  private Frame frame;


  public FrameChangeEvent(Frame frame_)
  {
    frame = frame_;
  }

}
