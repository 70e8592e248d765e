package com.mitatix.stickfighter.tasks;

import com.mitatix.stickfighter.event.EventType;
import com.mitatix.stickfighter.event.TypedEvent;

public abstract class BusTask extends BaseTask {

    protected abstract EventType getEventType();

    protected boolean cancelsOnEvent() {
        return false;
    }

    /**
     * a.a.a.c.a().a(this) runs before the work. The .b(this) call runs on both finish and cancel,
     * so the two stay paired.
     */
    @Override
    protected final void onPreExecute() {
        a.a.a.c.a().a(this);
    }

    @Override
    protected final void onPostExecute(Object result) {
        a.a.a.c.a().c(result);
        a.a.a.c.a().b(this);
    }

    @Override
    protected final void onCancelled() {
        a.a.a.c.a().b(this);
    }

    /**
     * A matching event always cancels. cancelsOnEvent only sets the interrupt flag, and the
     * default false allows interruption.
     */
    public final void onEvent(TypedEvent event) {
        if(event.getType() == getEventType()) {
            cancel(!cancelsOnEvent());
        }
    }
}
