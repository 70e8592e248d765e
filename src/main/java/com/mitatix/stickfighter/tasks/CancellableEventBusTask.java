/*
 * Runs a task that listens on the default EventBus while it runs, so a CancelEvent of its own type
 * can cancel it, and posts its result on the bus when it finishes.
 */
package com.mitatix.stickfighter.tasks;

import com.mitatix.stickfighter.events.CancelEvent;
import com.mitatix.stickfighter.events.CancelEventType;

import de.greenrobot.event.EventBus;

public abstract class CancellableEventBusTask<R> extends SimpleEventBusTask<R>
{
  @Override
  protected final void onPreExecute()
  {
    // Registering lets onEvent receive CancelEvents during the background work; onPostExecute or
    // onCancelled later unregisters it.
    EventBus.getDefault().register(this);
  }

  @Override
  protected final void onPostExecute(R result)
  {
    EventBus.getDefault().post(result);
    EventBus.getDefault().unregister(this);
  }

  @Override
  protected final void onCancelled()
  {
    EventBus.getDefault().unregister(this);
  }

  protected abstract CancelEventType getCancelEventType();
  protected boolean handlesCancelEvent()
  {
    return false;
  }

  public final void onEvent(CancelEvent cancelEvent)
  {
    if (cancelEvent.getType() == getCancelEventType())
    {
      // A subclass returning true from handlesCancelEvent gets cancel(false) and must check
      // isCancelled itself; otherwise cancel(true) interrupts the thread.
      cancel(!handlesCancelEvent());
    }
  }
}
