/*
 * Tests the sequence details screen: its frame grid, the grid's long-press menu for copying and
 * deleting frames, the background colour dialog, and the guards on a one-frame sequence.
 * makeSequence and openDetails are static and are also used by SaveVideoTest. makeSequence stores
 * a sequence straight into the repository, and openDetails starts the home screen, taps its first
 * row and builds the details activity from the intent that tap fires. choose, thumbnails and
 * storedFrames drive and read the grid and the repository, while Sequence.getCurrent is the
 * sequence the open screen works on.
 */
package com.mitatix.stickfighter.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.mitatix.stickfighter.AppTest;
import com.mitatix.stickfighter.StartApp;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.IndexedPoint;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.storage.GameRepository;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SequenceDetailsTest extends AppTest {
    @Before
    public void runTasksWhenAsked() {
        // AsyncTasks are queued on tasks and run when a test calls finishTasks.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    /** As the app makes one: a first frame, each next frame copied from it and one line added. */
    static void makeSequence(String name, int frames) {
        GameRepository repo = GameRepositoryHolder.getInstance();
        Sequence sequence = repo.createSequence(name, 0.6f);
        // The first frame goes at position 0 of the new sequence.
        Frame frame = repo.addFrame(sequence.getId(), 0);
        for (int i = 0; i < frames; i++) {
            // Each later frame duplicates the previous one, lines included, and then gains one
            // line, so frame i holds i + 1 lines: 1, 2 and 3 for three frames.
            frame = i == 0 ? frame : repo.duplicateFrame(frame);
            // Line i runs at height 10 × i, so every frame draws differently and gets a distinct
            // thumbnail.
            repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(new PointF(10, 10 * i), 1), new IndexedPoint(new PointF(90, 10 * i), 1));
        }
    }

    /** Taps the first sequence of the home screen and builds the screen it starts. */
    static SequenceDetailsActivity openDetails() {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, StartApp.launcherIntent()).setup().get();
        // Runs the home screen's queued work so its list has rows before the first one is clicked.
        finishTasks();
        ((RecyclerView) home.findViewById(R.id.sequenceRecyclerView)).getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The details activity is built from the intent the row click started, so it opens that
        // sequence.
        SequenceDetailsActivity details = Robolectric.buildActivity(SequenceDetailsActivity.class, intent).setup().get();
        finishTasks();
        return details;
    }

    private static void choose(RecyclerView grid, int position, String item) {
        // The long press opens a popup list, and the matching entry is clicked by its text.
        grid.getChildAt(position).performLongClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Every entry whose text equals item is clicked; an item that matches nothing clicks
        // nothing.
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).toString().equals(item)) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            }
        }
        // Runs the work the menu action queued, so the repository and the grid are updated before
        // the caller asserts.
        finishTasks();
    }

    private static List<Bitmap> thumbnails(RecyclerView grid) {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnailImageView);
            bitmaps.add(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        }
        return bitmaps;
    }

    /** Lines of each stored frame, by position; frame i was made with i + 1 lines. */
    private List<Integer> storedFrames() {
        List<Integer> lines = new ArrayList<>();
        // Walks positions 0, 1, 2 and so on until the repository returns null; the list's size
        // doubles as the next position.
        for (Frame frame; (frame = GameRepositoryHolder.getInstance().getFrameAtPosition(Sequence.getCurrent().getId(), lines.size())) != null; ) {
            lines.add(frame.getStrokes().size());
        }
        return lines;
    }

    private static DialogFragment backgroundDialog(SequenceDetailsActivity details, int color) {
        shadowOf(details).clickMenuItem(R.id.change_background);
        ShadowLooper.idleMainLooper();
        // The colour dialog is a child of the fragment in frameListContainer and is taken as its
        // first child fragment.
        DialogFragment dialog = (DialogFragment) details.getSupportFragmentManager()
                .findFragmentById(R.id.frameListContainer).getChildFragmentManager().getFragments().get(0);
        ((ColorPicker) dialog.getDialog().findViewById(R.id.colorPicker)).setColor(color);
        return dialog;
    }

    private static String snackbar(Activity activity) {
        // Idles first so a snackbar shown by the last action is in the view tree.
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void gridOpensCopiesDeletesFramesAndChangesTheBackground() {
        makeSequence("Fight", 3);
        SequenceDetailsActivity details = openDetails();

        assertEquals("Fight", ((TextView) details.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(R.id.playCardView, details.findViewById(R.id.playCardView).getId());
        assertEquals(R.id.saveAsVideoCardView, details.findViewById(R.id.saveAsVideoCardView).getId());
        RecyclerView grid = (RecyclerView) details.findViewById(R.id.frameRecyclerView);
        // each frame drawn into a thumbnail of its own, in place of the one shared placeholder
        assertEquals(3, new HashSet<>(thumbnails(grid)).size());

        // the newest frame comes first
        grid.getChildAt(0).performClick();
        // The grid lists the newest frame first, so row 0 is position 2 of three.
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(EditFrameActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra("Position", -1));
        Robolectric.buildActivity(EditFrameActivity.class, edit).setup();
        RecyclerView.Adapter before = grid.getAdapter();
        // An OK result from the editor makes the screen set a new adapter, which reloads the
        // frames.
        shadowOf(details).receiveResult(edit, Activity.RESULT_OK, null);
        assertNotSame(before, grid.getAdapter());
        finishTasks();

        // Row 1 is position 1, the frame with two lines; its copy lands right after it, giving 1,
        // 2, 2, 3.
        choose(grid, 1, "Copy");
        assertEquals(Arrays.asList(1, 2, 2, 3), storedFrames());
        assertEquals(4, grid.getAdapter().getItemCount());

        // With four frames listed newest first, row 2 is position 1, one of the two-line frames,
        // leaving 1, 2, 3.
        choose(grid, 2, "Delete");
        assertEquals(Arrays.asList(1, 2, 3), storedFrames());
        assertEquals(3, grid.getAdapter().getItemCount());

        List<Bitmap> drawn = thumbnails(grid);
        backgroundDialog(details, 0xFF336699).getDialog().findViewById(R.id.okButton).performClick();
        finishTasks();
        assertEquals(0xFF336699, GameRepositoryHolder.getInstance().getSequenceById(Sequence.getCurrent().getId()).getBackgroundColor());
        assertEquals(0xFF336699, Sequence.getCurrent().getBackgroundColor());
        // After the colour change every thumbnail is a new bitmap; none is among those drawn
        // before.
        for (Bitmap thumbnail : thumbnails(grid)) {
            assertEquals(-1, drawn.indexOf(thumbnail));
        }
    }

    @Test
    public void aFrameDeletedWhileThumbnailsWaitLeavesEachRowItsOwnFrame() {
        makeSequence("Fight", 3);
        RecyclerView grid = (RecyclerView) openDetails().findViewById(R.id.frameRecyclerView);
        // Rebinding the rows queues new thumbnail work, which stays queued until choose calls
        // finishTasks.
        grid.getAdapter().notifyDataSetChanged();
        ShadowLooper.idleMainLooper();

        // the newest frame goes while the rebound rows wait to be drawn
        choose(grid, 0, "Delete");
        assertEquals(Arrays.asList(1, 2), storedFrames());
        // Two distinct bitmaps for two frames: neither row drew the deleted frame or its
        // neighbour's.
        assertEquals(2, new HashSet<>(thumbnails(grid)).size());
    }

    @Test
    public void aSingleFrameIsNotDeletedOrPlayedAndCancelKeepsTheBackground() {
        makeSequence("Solo", 1);
        SequenceDetailsActivity details = openDetails();
        RecyclerView grid = (RecyclerView) details.findViewById(R.id.frameRecyclerView);

        choose(grid, 0, "Delete");
        // Deleting the only frame is refused with a snackbar, and the stored frames stay
        // unchanged.
        assertEquals("The last frame can't be deleted", snackbar(details));
        assertEquals(Collections.singletonList(1), storedFrames());
        assertEquals(1, grid.getAdapter().getItemCount());

        details.findViewById(R.id.playCardView).performClick();
        assertEquals("A sequence needs at least two frames to play", snackbar(details));
        // Play with one frame shows a snackbar and starts no activity.
        assertNull(shadowOf(details).getNextStartedActivity());

        backgroundDialog(details, 0xFF336699).getDialog().findViewById(R.id.cancelButton).performClick();
        finishTasks();
        // -1 is the int value of opaque white; cancel leaves the stored and current background at
        // that value instead of the picked colour.
        assertEquals(-1, GameRepositoryHolder.getInstance().getSequenceById(Sequence.getCurrent().getId()).getBackgroundColor());
        assertEquals(-1, Sequence.getCurrent().getBackgroundColor());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void landscapeBackgroundIsChosenOnTheSaturationBar() {
        makeSequence("Fight", 1);
        DialogFragment dialog = backgroundDialog(openDetails(), Color.WHITE);

        // The picker starts at white, so a colour that differs from white after the tap came from
        // the bar.
        tap(dialog.getDialog().findViewById(R.id.svBar));
        int chosen = ((ColorPicker) dialog.getDialog().findViewById(R.id.colorPicker)).getColor();
        tap(dialog.getDialog().findViewById(R.id.okButton));
        finishTasks();
        assertNotEquals(Color.WHITE, chosen);
        assertEquals(chosen, GameRepositoryHolder.getInstance().getSequenceById(Sequence.getCurrent().getId()).getBackgroundColor());
        assertEquals(chosen, Sequence.getCurrent().getBackgroundColor());
    }
}
