package com.mitatix.stickfighter;

import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertTrue;

/**
 * Runs the app under Robolectric with the data folder a device has, a fresh task queue, and a fresh database and no
 * current sequence for every test; the database is removed again afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final File DATA_DIR = new File("/data/data/com.mitatix.stickfighter.activities");

    /** Given to ShadowPausedAsyncTask.overrideExecutor, the app's AsyncTasks wait here for finishTasks. */
    protected static PausedExecutorService tasks;

    /** Runs the waiting tasks and what they hand to the main thread, until none is left. */
    protected static void finishTasks() {
        do {
            tasks.runAll();
            ShadowLooper.idleMainLooper();
        } while (tasks.hasQueuedTasks());
    }

    /** Taps the middle of the view as a finger does (down, a move in place, up) through its window, once the screen is drawn
     * and the view shows whole in it at least at its minimum size. */
    protected static void tap(View view) {
        ShadowLooper.idleMainLooper();
        Rect shown = new Rect();
        assertTrue(view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight()
                && view.getWidth() >= view.getMinimumWidth() && view.getHeight() >= view.getMinimumHeight());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            touch(view.getRootView(), action, shown.exactCenterX(), shown.exactCenterY());
        }
        ShadowLooper.idleMainLooper();
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Before
    @After
    public void freshStorage() throws Exception {
        Field holder = GameRepositoryHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        SQLiteOpenHelper open = (SQLiteOpenHelper) holder.get(null);
        if (open != null) {
            open.close();
            holder.set(null, null);
        }
        DATA_DIR.mkdirs();
        for (String suffix : new String[]{"", "-journal", "-wal", "-shm"}) {
            new File(DATA_DIR, "StickFighter" + suffix).delete();
        }
        Sequence.setCurrent(null);
        tasks = new PausedExecutorService();
    }
}
