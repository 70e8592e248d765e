/*
 * Robolectric tests for the sequence player, using ShadowCanvasTextureView, which records each
 * frame posted to the texture view as a string in its posted list. makeSequence stores a
 * three-frame walking stick figure. openPlayer reaches the player through the details screen's
 * play card and waits for its loading tasks. play then polls the real playback thread while
 * pumping the main looper. The tests count and compare posted frames to check playback length,
 * seeking, repeat and the settings panel's cancel and OK paths, including what is kept in shared
 * preferences.
 */
package com.mitatix.stickfighter.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitatix.stickfighter.AppTest;
import com.mitatix.stickfighter.StickFighterApplication;
import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.activities.SequenceDetailsActivity;
import com.mitatix.stickfighter.activities.SequencePlayerActivity;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.Figure;
import com.mitatix.stickfighter.figures.FigureTemplate;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.ItemTypes;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.figures.Viewport;
import com.mitatix.stickfighter.storage.GameRepository;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ShadowCanvasTextureView.class)
public class SequencePlayerTest extends AppTest {

    private GameRepository repo;
    private Sequence sequence;
    private SequencePlayerActivity activity;
    private SequencePlayerFragment player;

    /** Three frames of a stick figure that moves right, stored as the editor stores them. */
    private void makeSequence() {
        repo = GameRepositoryHolder.getInstance();
        sequence = repo.createSequence("Walk", 0.6f);
        for (int position = 0; position < 3; position++) {
            Frame frame = repo.addFrame(sequence.getId(), position);
            Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
            // Builds the stick figure as the editor would, on an 800 by 480 canvas, into the
            // frame's strokes. The fresh SparseArray means no joints are shared between frames.
            FigureTemplate.buildPart(ItemTypes.stickFigure.id, StickFighterApplication.getAppContext(),
                    new Viewport(sequence.getHeightWidthRatio(), canvas), frame, new SparseArray<ControlPoint>());
            for (Figure figure : frame.getStrokes()) {
                // Shifts every joint 15 units right per position, so frames 0, 1 and 2 start at
                // offsets 0, 15 and 30 and each posted frame differs.
                for (ControlPoint joint : figure.getJoints()) joint.translate(15 * position, 0);
            }
            repo.updateFrame(frame);
        }
    }

    /** The details screen's play card, then the player it starts, loaded and with its panel open. */
    private void openPlayer() throws Exception {
        Intent intent = new Intent(StickFighterApplication.getAppContext(), SequenceDetailsActivity.class)
                .putExtra("SequenceId", sequence.getId());
        SequenceDetailsActivity details = Robolectric.buildActivity(SequenceDetailsActivity.class, intent).setup().get();
        details.findViewById(R.id.playCardView).performClick();
        activity = Robolectric.buildActivity(SequencePlayerActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        player = (SequencePlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.playerFragmentContainer);
        // Loading runs on AsyncTask threads, so the first frame is only posted after these tasks
        // finish and the main looper runs what they post.
        waitForTasks();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Waits for the tasks queued so far, then runs what they post to the main thread. */
    private static void waitForTasks() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so once this no-op finishes, every
        // task queued before it has finished too. A stalled task surfaces as a TimeoutException
        // after 10 seconds.
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    /** Lets the playback thread draw, handling its messages, until it stops or has posted count frames. */
    private void play(int count) throws Exception {
        // The 20 second limit only ends the loop. A stall then shows up as a failed count
        // assertion and not as a hang.
        long end = System.currentTimeMillis() + 20000;
        while (player.playing && posted().size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
    }

    private List<String> posted() {
        return ((ShadowCanvasTextureView) Shadow.extract(player.textureView)).posted;
    }

    private String lastPosted() {
        return posted().get(posted().size() - 1);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Drags a seek bar's thumb to the given share of its track, as a finger does. */
    private void drag(int id, float share) {
        SeekBar bar = (SeekBar) activity.findViewById(id);
        // Maps share 0 to the track's left end and share 1 to its right end, inside the bar's
        // padding.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playsSeeksAndKeepsSettingsFromTheDetailsScreen() throws Exception {
        makeSequence();
        openPlayer();
        String first = posted().get(0);
        assertEquals(1, posted().size());
        assertEquals(View.INVISIBLE, visibility(R.id.progressBarContainer));
        // With 3 key frames there are 2 key frame steps.
        assertEquals("0:01", text(R.id.totalDurationTextView));

        // the panel the player opens with; play at 36 fps, 4 key frames a second
        assertEquals(View.VISIBLE, visibility(R.id.videoSettingsMenuContainer));
        click(R.id.cancelButton);
        assertEquals(View.INVISIBLE, visibility(R.id.videoSettingsMenuContainer));
        activity.findViewById(R.id.playPauseContainer).performClick();
        // Posts only stop at the sequence's end, when playing turns false, since the count limit
        // is unreachable.
        play(Integer.MAX_VALUE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the first frame, then 9 a key frame step to the last key frame, and the first frame again
        assertEquals(1 + 18 + 1, posted().size());
        assertEquals(first, posted().get(1));
        assertFalse(posted().get(5).equals(first));
        assertEquals(first, lastPosted());
        assertEquals(View.VISIBLE, visibility(R.id.videoToolbar));

        // the end of the seek bar shows the last frame, read and not added
        drag(R.id.playbackDurationSeekBar, 1f);
        // The seek bar's progress reaches 1 at the right end of its track.
        assertEquals(1, ((SeekBar) activity.findViewById(R.id.playbackDurationSeekBar)).getProgress());
        Canvas last = new Canvas(Bitmap.createBitmap(player.textureView.getWidth(), player.textureView.getHeight(), Bitmap.Config.ARGB_8888));
        // Draws the stored last frame directly, to compare its recording with the frame the seek
        // posted. The frame count stays 3 afterwards, so seeking read the frame without adding
        // one.
        player.drawFrame(last, repo.getFrameAtPosition(sequence.getId(), 2));
        assertEquals(ShadowCanvasTextureView.drawn(last), lastPosted());
        assertEquals(3, repo.getFrameCount(sequence.getId()));

        // 24 fps and 1 key frame a second: 24 frames a key frame step, in two segments
        click(R.id.videoSettingsButton);
        drag(R.id.playbackFpsSeekBar, 0f);
        drag(R.id.keyFpsSeekBar, 0f);
        assertEquals("24", text(R.id.fpsValueTextView));
        assertEquals("0.5x", text(R.id.keyFpsValueTextView));
        click(R.id.okButton);
        // The preferences store the seek bar positions, 0 here, not the rates.
        assertEquals(0, StickFighterApplication.getSharedPrefs().getInt("PlayerFPS", -1));
        assertEquals(0, StickFighterApplication.getSharedPrefs().getInt("PlayerKeyFPS", -1));
        // 1 key frame a second over 2 steps gives 2 seconds.
        assertEquals("0:02", text(R.id.totalDurationTextView));
        waitForTasks();
        int before = posted().size();
        activity.findViewById(R.id.playPauseContainer).performClick();
        play(Integer.MAX_VALUE);
        // 24 frames per step times 2 steps is 48, plus the first frame again at the end.
        assertEquals(before + 48 + 1, posted().size());
    }

    @Test
    public void repeatPlaysFromTheStartAgainUntilPaused() throws Exception {
        // Repeat is set in the preferences before the player opens, so it is picked up on load.
        StickFighterApplication.getSharedPrefs().edit().putBoolean("PlayerRepeat", true).apply();
        makeSequence();
        openPlayer();
        click(R.id.cancelButton);
        activity.findViewById(R.id.playPauseContainer).performClick();
        // Each pass adds 18 posts after the initial frame, so waiting for three passes and half a
        // fourth leaves the player mid-pass.
        play(1 + 18 * 3 + 9);
        assertTrue(player.playing);
        // Post 1 + 54 is where the fourth pass begins, and it shows the first frame again.
        assertEquals(posted().get(0), posted().get(1 + 18 * 3));
        assertEquals("0:00", text(R.id.playedDurationTextView));

        // the toolbar hides while playing, comes back with the system bars and hides again 3 s later
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, visibility(R.id.videoToolbar));
        View decor = activity.getWindow().getDecorView();
        // Reporting the system bars as shown brings the toolbar back until the 3 second timer
        // hides it.
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        assertEquals(View.VISIBLE, visibility(R.id.videoToolbar));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, visibility(R.id.videoToolbar));

        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        click(R.id.playPauseContainer);
        assertFalse(player.playing);
        // The first sleep lets any frame already being drawn land. The count must then stay still
        // for 300 ms, showing the playback thread has stopped posting.
        Thread.sleep(100);
        int count = posted().size();
        Thread.sleep(300);
        assertEquals(count, posted().size());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, visibility(R.id.videoToolbar));
    }

    @Test
    public void cancelDropsSettingsAndOkKeepsThemForTheNextPlayer() throws Exception {
        makeSequence();
        openPlayer();
        assertEquals("36", text(R.id.fpsValueTextView));
        assertEquals("2x", text(R.id.keyFpsValueTextView));
        drag(R.id.playbackFpsSeekBar, 1f);
        drag(R.id.keyFpsSeekBar, 1f);
        click(R.id.repeatSwitch);
        click(R.id.cancelButton);
        assertFalse(StickFighterApplication.getSharedPrefs().contains("PlayerFPS"));
        // Cancel restores the rates in effect before the panel opened, 36 fps and 4 key frames a
        // second, and writes no preferences.
        assertEquals(36, player.frameRate);
        assertEquals(4, player.keyFrameRate);
        assertFalse(player.repeat);

        click(R.id.videoSettingsButton);
        assertEquals("36", text(R.id.fpsValueTextView));
        assertFalse(((Checkable) activity.findViewById(R.id.repeatSwitch)).isChecked());
        drag(R.id.playbackFpsSeekBar, 1f);
        drag(R.id.keyFpsSeekBar, 1f);
        click(R.id.repeatSwitch);
        click(R.id.okButton);

        openPlayer();
        // A new player reads the saved positions: the right ends give 60 fps and 8 key frames a
        // second. The key rate label shows half the rate, so 8 reads "4x", just as 4 read "2x" and
        // 1 read "0.5x".
        assertEquals(60, player.frameRate);
        assertEquals(8, player.keyFrameRate);
        assertTrue(player.repeat);
        assertEquals("60", text(R.id.fpsValueTextView));
        assertEquals("4x", text(R.id.keyFpsValueTextView));
        assertTrue(((Checkable) activity.findViewById(R.id.repeatSwitch)).isChecked());
    }
}
