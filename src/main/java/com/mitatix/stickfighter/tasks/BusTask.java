/*
 * BaseTask that is registered on the default EventBus while it runs. It cancels itself when a
 * TypedEvent of its own getEventType arrives.
 */
package com.mitatix.stickfighter.tasks;

import com.mitatix.stickfighter.event.EventType;
import com.mitatix.stickfighter.event.TypedEvent;

import de.greenrobot.event.EventBus;

public abstract class BusTask extends BaseTask {

    protected abstract EventType getEventType();

    protected boolean cancelsOnEvent() {
        return false;
    }

    /**
     * EventBus.getDefault().register(this) runs before the work. The unregister(this) call runs on both finish and cancel,
     * so the two stay paired.
     */
    @Override
    protected final void onPreExecute() {
        EventBus.getDefault().register(this);
    }

    /**
     * Unlike BaseTask, the result is posted without a null check, then the task unregisters.
     */
    @Override
    protected final void onPostExecute(Object result) {
        EventBus.getDefault().post(result);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected final void onCancelled() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * With cancelsOnEvent at its default of false this calls cancel(true), which may interrupt the
     * running work. With true it calls cancel(false), so the work only sees isCancelled.
     */
    public final void onEvent(TypedEvent event) {
        if(event.getType() == getEventType()) {
            cancel(!cancelsOnEvent());
        }
    }
}
