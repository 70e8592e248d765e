/*
 * Event payload holding the single Frame passed to its constructor.
 */
package com.mitatix.stickfighter.event;

import com.mitatix.stickfighter.figures.Frame;

/**
 * Event carrying a frame.
 */
public class FrameSelectEvent
{
  private Frame frame;


  public FrameSelectEvent(Frame frame_)
  {
    frame = frame_;
  }

}
