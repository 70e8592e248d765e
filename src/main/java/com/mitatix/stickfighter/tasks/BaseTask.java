package com.mitatix.stickfighter.tasks;

import android.os.AsyncTask;

/**
 * Subclasses supply doWork, which runs on the background thread.
 */
public abstract class BaseTask extends AsyncTask<Void, Void, Object> {
    protected final Object executeTask(Void... voids) {
        return doWork();
    }

    @Override
    protected Object doInBackground(Void... voids) {
        return executeTask(voids);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Null results are not passed to a.a.a.c.a().c.
        if (result != null) {
            a.a.a.c.a().c(result);
        }
    }

    protected abstract Object doWork();
}
