/*
 * Tests the home screen's sequence tab: creating a sequence from the FAB, listing stored sequences
 * newest first with previews, opening one, deleting one with confirmation, and the help and about
 * menu items. startHome sets the executor and builds the activity into the home field that every
 * view helper reads, so it must run before them. row and title look rows up by adapter position,
 * nameDialogOk drives the name dialog, storeSequence writes straight to the repository, and
 * confirmDelete opens the delete confirmation for one row.
 */
package com.mitatix.stickfighter.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SequencesTabTest extends AppTest {

    private GameRepository repo;
    private HomeScreenActivity home;

    @Before
    public void openRepository() {
        repo = GameRepositoryHolder.getInstance();
    }

    private HomeScreenActivity startHome() {
        // The executor is set before the activity is built, so tasks started during setup are
        // queued and then run by finishTasks.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        home = Robolectric.buildActivity(HomeScreenActivity.class, StartApp.launcherIntent()).setup().get();
        finishTasks();
        return home;
    }

    private RecyclerView list() {
        return (RecyclerView) home.findViewById(R.id.sequenceRecyclerView);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition only finds rows that are laid out, which is why the
        // last-row test scrolls first.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.titleTextView)).getText().toString();
    }

    private int hint() {
        return home.findViewById(R.id.noResultsView).getVisibility();
    }

    private Dialog nameDialogOk(String name) {
        home.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        // The name dialog is taken as the latest dialog shown after the FAB click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sequenceNameEditText)).setText(name);
        dialog.findViewById(R.id.okButton).performClick();
        // Idles after OK so the dismiss and any started activity are recorded before the caller
        // checks them.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** A stored sequence whose first frame holds one black line across it. */
    private Sequence storeSequence(String name) {
        Sequence sequence = repo.createSequence(name, 0.6f);
        Frame frame = repo.addFrame(sequence.getId(), 0);
        // One black line from (10, 50) to (90, 50) gives the first frame something to draw in the
        // preview.
        repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(new PointF(10, 50), 1), new IndexedPoint(new PointF(90, 50), 1));
        return sequence;
    }

    private AlertDialog confirmDelete(int position) {
        row(position).findViewById(R.id.deleteImageView).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void fabCreatesASequenceWithItsFirstFrameOpensItAndListsIt() {
        startHome();
        // With nothing stored, the no-results hint is visible.
        assertEquals(View.VISIBLE, hint());

        // A valid name closes the dialog and opens the new sequence's details.
        assertFalse(nameDialogOk("Duel").isShowing());
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SequenceDetailsActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(SequenceDetailsActivity.class, started).setup();
        assertEquals("Duel", Sequence.getCurrent().getName());
        // Creating the sequence also stores its first frame.
        assertEquals(1, repo.getFrameCount(Sequence.getCurrent().getId()));

        // Even a cancelled result makes the home screen reload its list, and the current sequence
        // is then cleared.
        shadowOf(home).receiveResult(started, Activity.RESULT_CANCELED, null);
        finishTasks();
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Duel", title(0));
        assertEquals(View.GONE, hint());
        assertNull(Sequence.getCurrent());
    }

    @Test
    public void blankNameKeepsTheDialogOpenWithItsError() {
        startHome();
        // A name made only of spaces counts as blank.
        Dialog dialog = nameDialogOk("  ");

        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.error_no_sequence_title),
                ((EditText) dialog.findViewById(R.id.sequenceNameEditText)).getError().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
        // Nothing is stored for a rejected name.
        assertTrue(repo.loadSequences().isEmpty());
    }

    @Test
    public void listShowsNewestFirstWithFirstFramePreviewsAndTapOpens() {
        // Stored first, so it is listed second.
        Sequence older = storeSequence("Old");
        storeSequence("New");
        startHome();

        assertEquals(View.GONE, hint());
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("New", title(0));
        assertEquals("Old", title(1));
        for (int position = 0; position < 2; position++) {
            Bitmap preview = ((BitmapDrawable) ((ImageView) row(position).findViewById(R.id.previewImageView)).getDrawable()).getBitmap();
            // Robolectric's default graphics record the canvas's colour fills, not the lines: the
            // grey ground and then the frame's own canvas colour show the first frame was drawn.
            assertTrue(shadowOf(preview).getDescription().endsWith("draw color " + Color.LTGRAY + "draw color " + Color.WHITE));
        }

        // Row 1 is "Old"; opening it makes that stored sequence the current one.
        row(1).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SequenceDetailsActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(SequenceDetailsActivity.class, started).setup();
        assertEquals(older, Sequence.getCurrent());
    }

    @Test
    public void confirmedDeleteRemovesTheRowAndTheStoredSequence() {
        Sequence sequence = storeSequence("Duel");
        startHome();

        // The positive button confirms the delete.
        confirmDelete(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finishTasks();

        assertEquals(0, list().getAdapter().getItemCount());
        // The snackbar message is formatted with the deleted sequence's name.
        assertEquals(home.getString(R.string.sequence_deleted, "Duel"),
                ((TextView) home.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertEquals(View.VISIBLE, hint());
        assertTrue(repo.loadSequences().isEmpty());
        // The sequence's frames are deleted along with it.
        assertEquals(0, repo.getFrameCount(sequence.getId()));
    }

    @Test
    public void cancelledDeleteKeepsTheSequence() {
        storeSequence("Duel");
        startHome();

        // The negative button leaves the row and the stored sequence in place.
        confirmDelete(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        finishTasks();

        assertEquals("Duel", title(0));
        assertEquals(1, repo.loadSequences().size());
    }

    @Test
    public void menuOpensHelpAndAbout() {
        startHome();

        shadowOf(home).clickMenuItem(R.id.help);
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Building each started activity checks that it sets up from the intent the menu sent.
        Robolectric.buildActivity(HelpActivity.class, help).setup();

        shadowOf(home).clickMenuItem(R.id.about);
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        Robolectric.buildActivity(AboutActivity.class, about).setup();
    }

    @Test
    public void lastRowScrollsClearOfTheFabSoItsDeleteIconTaps() {
        storeSequence("Old");
        storeSequence("Mid");
        storeSequence("New");
        startHome();

        // A scroll far past the end brings the third row, the oldest, fully into view.
        list().scrollBy(0, 10000);
        tap(row(2).findViewById(R.id.deleteImageView));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finishTasks();
        // Two sequences left shows the tap on the last row's delete icon reached it.
        assertEquals(2, repo.loadSequences().size());
    }
}
