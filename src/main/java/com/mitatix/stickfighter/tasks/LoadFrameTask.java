/*
 * Looks up the frame at one position of a sequence on a background thread and posts a
 * FrameLoadedEvent with the sequence, the position and whatever frame was found.
 */
package com.mitatix.stickfighter.tasks;

import com.mitatix.stickfighter.events.FrameLoadedEvent;
import com.mitatix.stickfighter.model.Frame;
import com.mitatix.stickfighter.model.Sequence;

public class LoadFrameTask extends SimpleEventBusTask<FrameLoadedEvent>
{
  private Sequence mSequence;
  private int mFramePosition;

  public LoadFrameTask(Sequence sequence, int framePosition)
  {
    mSequence = sequence;
    mFramePosition = framePosition;
  }

  @Override
  protected FrameLoadedEvent createResult()
  {
    Frame frame = mSequence.getFrames().getAtPosition(mFramePosition);
    return new FrameLoadedEvent(mSequence, mFramePosition, frame);
  }
}
