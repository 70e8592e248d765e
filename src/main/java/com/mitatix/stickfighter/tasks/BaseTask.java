/*
 * AsyncTask base whose subclasses supply doWork, which runs on the background thread. A non-null
 * result is posted to the default EventBus on the main thread.
 */
package com.mitatix.stickfighter.tasks;

import android.os.AsyncTask;

import de.greenrobot.event.EventBus;

public abstract class BaseTask extends AsyncTask<Void, Void, Object> {
    /**
     * Final, so subclasses change behaviour only through doWork; the arguments are not passed on.
     */
    protected final Object executeTask(Void... voids) {
        return doWork();
    }

    @Override
    protected Object doInBackground(Void... voids) {
        return executeTask(voids);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Null results are not posted to the EventBus.
        if (result != null) {
            EventBus.getDefault().post(result);
        }
    }

    protected abstract Object doWork();
}
