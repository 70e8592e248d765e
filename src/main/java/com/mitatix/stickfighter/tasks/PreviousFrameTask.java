/*
 * Saves the given frame through the data layer on a background thread, then posts a
 * PreviousFrameEvent carrying that same frame.
 */
package com.mitatix.stickfighter.tasks;

import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.events.PreviousFrameEvent;
import com.mitatix.stickfighter.model.Frame;

public class PreviousFrameTask  extends SimpleEventBusTask<PreviousFrameEvent>
{
  private final Frame mFrame;

  public PreviousFrameTask(Frame frame)
  {
    mFrame = frame;
  }

  @Override
  protected PreviousFrameEvent createResult()
  {
    DataAccess.getInstance().updateFrame(mFrame);
    return new PreviousFrameEvent(mFrame);
  }
}
