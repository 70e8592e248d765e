/*
 * Saves the given frame, makes sure the active sequence has a frame at the next position, and
 * posts a NextFrameEvent.
 */
package com.mitatix.stickfighter.tasks;

import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.data.LocalDatabase;
import com.mitatix.stickfighter.events.NextFrameEvent;
import com.mitatix.stickfighter.model.Frame;
import com.mitatix.stickfighter.model.Sequence;

public class NextFrameTask extends SimpleEventBusTask<NextFrameEvent>
{
  private final Frame mFrame;

  public NextFrameTask(Frame frame)
  {
    mFrame = frame;
  }

  @Override
  protected NextFrameEvent createResult()
  {
    DataAccess.getInstance().updateFrame(mFrame);
    Frame newFrame = Sequence.getActiveSequence().getFrames().getAtPosition(mFrame.getPosition() + 1);
    if (newFrame == null)
    {
      LocalDatabase dataAccess = DataAccess.getInstance();
      // When no next frame exists, a copy is made for the next position and put into the active
      // sequence's frames so later lookups find it.
      newFrame = dataAccess.makeCopyForNextPosition(mFrame);
      Sequence.getActiveSequence().getFrames().put(newFrame);
    }
    // The event carries the frame just saved, not the next one.
    return new NextFrameEvent(mFrame);
  }
}
