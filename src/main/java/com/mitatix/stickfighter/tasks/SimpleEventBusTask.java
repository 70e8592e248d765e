package com.mitatix.stickfighter.tasks;

import android.os.AsyncTask;

import de.greenrobot.event.EventBus;

/**
 * Runs createResult on the background thread, then posts a non-null result on the default
 * EventBus; a null result posts nothing.
 */
public abstract class SimpleEventBusTask<R> extends AsyncTask<Void, Void, R>
{
  /**
   * Override this method to perform a computation on a background thread. The
   * specified parameters are the parameters passed to {@link #execute} by the
   * caller of this task.
   * <p/>
   * This method can call {@link #publishProgress} to publish updates on the UI
   * thread.
   *
   * @param params The parameters of the task.
   * @return A result, defined by the subclass of this task.
   * @see #onPreExecute()
   * @see #onPostExecute
   * @see #publishProgress
   */
  @Override
  protected final R doInBackground(Void... params)
  {
    // Final, so subclasses supply their work only through createResult.
    R result = createResult();
    return result;
  }

  @Override
  protected void onPostExecute(R result)
  {
    if (result != null)
    {
      EventBus.getDefault().post(result);
    }
  }

  protected abstract R createResult();
}
