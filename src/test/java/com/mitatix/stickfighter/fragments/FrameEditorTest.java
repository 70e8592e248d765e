/*
 * Robolectric tests that drive the frame editor the way a user does: tap the details grid's first
 * cell, start the editor activity with the intent that tap produced, add figures through the
 * select dialog, then drag joints on the editing surface and press toolbar buttons. Each test
 * starts from a fresh sequence with one empty frame made in openDetails. Touch helpers take screen
 * points, which onScreen derives from a joint's frame coordinates through the editor's
 * frameDrawer. Most assertions read the frame model, the repository or the shadow canvas, not
 * pixels.
 */
package com.mitatix.stickfighter.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.mitatix.stickfighter.AppTest;
import com.mitatix.stickfighter.activities.EditFrameActivity;
import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.activities.SequenceDetailsActivity;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.Figure;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.IndexedPoint;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.storage.GameRepository;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.mitatix.stickfighter.fragments.CustomFigureTest.chooseMode;
import static com.mitatix.stickfighter.fragments.CustomFigureTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w640dp-h360dp-land")
public class FrameEditorTest extends AppTest {

    GameRepository repo;
    Sequence sequence;
    SequenceDetailsActivity details;
    /**
     * The intent the grid's tap started; it is kept so the save step can feed the editor's result
     * back to the details activity for the same request.
     */
    Intent started;

    @Before
    public void openDetails() {
        // Makes async tasks run inline on the calling thread, so repository loads finish before
        // the next statement.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        repo = GameRepositoryHolder.getInstance();
        // The 0.5625 height to width ratio is the one theStickFigureKeepsItsProportionsUpright
        // multiplies by.
        sequence = repo.createSequence("Fight", 0.5625f);
        repo.addFrame(sequence.getId(), 0);
        details = Robolectric.buildActivity(SequenceDetailsActivity.class,
                new Intent().putExtra("SequenceId", sequence.getId())).setup().get();
        idle();
    }

    /** Taps the frame grid's first cell and opens the editor the way the grid starts it. */
    FrameEditorFragment2 openFirstCell() {
        ((RecyclerView) details.findViewById(R.id.frameRecyclerView)).getChildAt(0).performClick();
        started = shadowOf(details).getNextStartedActivity();
        EditFrameActivity activity = Robolectric.buildActivity(EditFrameActivity.class, started).setup().get();
        idle();
        FrameEditorFragment2 editor = (FrameEditorFragment2) activity.getSupportFragmentManager().findFragmentById(R.id.editorContainer);
        // Draws the surface once before returning, so each test's first touch meets a surface that
        // has already been drawn.
        draw(editor);
        return editor;
    }

    /** Draws the editing surface as the screen would, and returns the canvas it drew on. */
    static ShadowCanvas draw(FrameEditorFragment2 editor) {
        View surface = editor.editorLayout.getChildAt(0);
        // The bitmap takes the surface's laid-out size, so the surface must have a non-zero width
        // and height here, or Bitmap.createBitmap throws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888));
        surface.draw(canvas);
        return shadowOf(canvas);
    }

    /**
     * Clicks the first row whose title text equals title. Only rows currently attached to the list
     * are searched, and a missing title fails the test instead of silently doing nothing.
     */
    static void click(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.titleTextView)).getText().toString().equals(title)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    static void add(FrameEditorFragment2 editor, String category, String figure) {
        editor.getView().findViewById(R.id.AddAnimationObjectButton).performClick();
        idle();
        // The figure picker is found by its tag, so this only works after the add button has shown
        // it. Picking a category fills the figure list that the next click searches.
        View dialog = ((DialogFragment) editor.getChildFragmentManager().findFragmentByTag("SelectFigure")).getView();
        click((RecyclerView) dialog.findViewById(R.id.categoryRecyclerView), category);
        click((RecyclerView) dialog.findViewById(R.id.figureRecyclerView), figure);
    }

    static PointF onScreen(FrameEditorFragment2 editor, ControlPoint joint) {
        // Converts the joint's frame coordinates to the surface's pixels, so a drag can start
        // exactly on the joint.
        return new PointF(editor.frameDrawer.toScreenX(joint.getX()), editor.frameDrawer.toScreenY(joint.getY()));
    }

    /**
     * A drag whose end equals its start is how these tests tap a joint.
     */
    static void drag(FrameEditorFragment2 editor, PointF from, float x, float y) {
        CustomFigureTest.drag(editor.editorLayout.getChildAt(0), from.x, from.y, x, y);
    }

    static void button(FrameEditorFragment2 editor, int id) {
        editor.getView().findViewById(id).performClick();
        idle();
    }

    /** The joints of the stick figure's first drawn parts: hip (move joint), elbow and hand. */
    static ControlPoint hip(Frame frame) {
        return frame.getStrokes().get(1).getJoints().get(1);
    }

    static ControlPoint hand(Frame frame) {
        return frame.getStrokes().get(3).getJoints().get(0);
    }

    static ControlPoint elbow(Frame frame) {
        return frame.getStrokes().get(3).getJoints().get(1);
    }

    @Test
    public void poseFramesModifyDeleteAndSave() {
        // A custom figure with one frame holding one blue two-joint figure, whose first joint is
        // at (20, 20); adding it under Custom should copy that figure into the edited frame.
        Sequence robot = repo.createCustomFigure("Robot", 0.5625f);
        Frame robotFrame = repo.addFrame(robot.getId(), 0);
        repo.addFigure(robotFrame, 1, Color.BLUE, new IndexedPoint(new PointF(20, 20), 3), new IndexedPoint(new PointF(30, 30), 9));
        repo.updateFrame(robotFrame);
        FrameEditorFragment2 editor = openFirstCell();

        // built-ins by category, and the custom figure under Custom
        add(editor, "Figures", "Stick figure");
        add(editor, "Custom", "Robot");
        Frame first = editor.frame;
        // The stick figure adds 10 strokes and the robot 1, so the copy is the last stroke, at
        // index 10.
        assertEquals(11, first.getStrokes().size());
        Figure copy = first.getStrokes().get(10);
        assertEquals(Color.BLUE, copy.getColor());
        assertEquals(20, copy.getJoints().get(0).getX(), 0.01);

        // pose: the hip carries the stick figure 10 units to the right
        drag(editor, onScreen(editor, hip(first)), onScreen(editor, hip(first)).x + 64, onScreen(editor, hip(first)).y);
        assertEquals(60, hip(first).getX(), 0.01);
        assertEquals(60, first.getStrokes().get(0).getJoints().get(0).getX(), 0.01);

        // next frame: a new frame after this one with the pose, shown once the slide is over
        int dialogs = ShadowDialog.getShownDialogs().size();
        button(editor, R.id.NextFrameButton);
        Frame second = editor.frame;
        assertEquals(1, second.getPosition());
        assertEquals(11, second.getStrokes().size());
        assertEquals(60, hip(second).getX(), 0.01);
        // The frame slide animation has ended and the cover view is hidden again, so the second
        // frame is what is shown.
        assertTrue(shadowOf(editor.topCacheContainer).getAnimations().get(0).hasEnded());
        assertEquals(View.INVISIBLE, editor.backgroundCoverup.getVisibility());
        // the interstitial check found no ad: nothing is shown
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(editor.getActivity()).getNextStartedActivity());

        // the previous frame is drawn behind, in the shadow paint: its ten lines
        int shadowLines = 0;
        ShadowCanvas canvas = draw(editor);
        for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
            // Lines are told apart only by colour. Ten of them match shadowPaint, which the test
            // takes to be the previous frame's stick figure.
            if (canvas.getDrawnLine(i).paint.getColor() == editor.frameDrawer.view.shadowPaint.getColor()) shadowLines++;
        }
        assertEquals(10, shadowLines);

        button(editor, R.id.PreviousFrameButton);
        assertEquals(0, editor.frame.getPosition());
        // Previous returns the same Frame object, not a reloaded copy, so the copy reference taken
        // above still points into it.
        assertTrue(editor.frame == first);

        // a tap on the hip in the second mode opens the modify dialog for the stick figure
        chooseMode(editor, 1);
        // A zero-length drag on the hip acts as a tap in mode 1. The modify dialog is then the
        // first child fragment.
        drag(editor, onScreen(editor, hip(first)), onScreen(editor, hip(first)).x, onScreen(editor, hip(first)).y);
        View modify = ((DialogFragment) editor.getChildFragmentManager().getFragments().get(0)).getView();
        ((ColorPicker) modify.findViewById(R.id.colorPicker)).setColor(Color.RED);
        // Tapping the saturation bar can change the picker's colour, so the colour is read back
        // afterwards and that value is expected, not Color.RED.
        tap(modify.findViewById(R.id.svBar));
        int red = ((ColorPicker) modify.findViewById(R.id.colorPicker)).getColor();
        tap(modify.findViewById(R.id.okButton));
        assertEquals(red, first.getStrokes().get(0).getColor());
        // Only the tapped stick figure is recoloured; the robot copy stays blue.
        assertEquals(Color.BLUE, copy.getColor());

        // the robot's move joint dropped on the delete area removes it
        chooseMode(editor, 0);
        View delete = editor.getView().findViewById(R.id.DeleteAreaView);
        // The drop point lies 36 pixels inside the delete area's top-left corner, which puts it
        // inside the area.
        drag(editor, onScreen(editor, copy.getJoints().get(0)), delete.getLeft() + 36, delete.getTop() + 36);
        assertEquals(10, first.getStrokes().size());

        // the toolbar follows its move handle
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) editor.getView().findViewById(R.id.EditFrameToolbar).getLayoutParams();
        int left = place.leftMargin, top = place.topMargin;
        View handle = editor.getView().findViewById(R.id.MoveEditToolbarImageView);
        // Moving from (10, 10) to (40, 30) shifts the toolbar's margins by (30, 20), so the
        // margins track the finger's displacement.
        touch(handle, MotionEvent.ACTION_DOWN, 10, 10);
        touch(handle, MotionEvent.ACTION_MOVE, 40, 30);
        touch(handle, MotionEvent.ACTION_UP, 40, 30);
        assertEquals(left + 30, place.leftMargin);
        assertEquals(top + 20, place.topMargin);

        button(editor, R.id.SaveFrameButton);
        assertTrue(editor.getActivity().isFinishing());
        // Robolectric does not deliver results by itself, so the result is handed back by hand
        // with the intent the grid started.
        shadowOf(details).receiveResult(started, Activity.RESULT_OK, null);
        idle();
        // Two grid cells: the frame made in openDetails and the one Next added.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.frameRecyclerView)).getChildCount());
        assertEquals(10, repo.getFrameAtPosition(sequence.getId(), 0).getStrokes().size());
        assertEquals(11, repo.getFrameAtPosition(sequence.getId(), 1).getStrokes().size());
        for (Figure figure : repo.getFrameAtPosition(sequence.getId(), 0).getStrokes()) {
            assertEquals(red, figure.getColor());
        }
    }

    @Test
    public void eachActionModeActsOnTheDraggedJoint() {
        FrameEditorFragment2 editor = openFirstCell();
        add(editor, "Figures", "Stick figure");
        ControlPoint hip = hip(editor.frame), elbow = elbow(editor.frame), hand = hand(editor.frame);

        // move mode: the hand swings about the elbow and keeps the forearm's length
        PointF at = onScreen(editor, elbow);
        // The hand is aimed 45 pixels left of the elbow. The expected values show the hand ending
        // at (38.75, 30) and the elbow moving to 45.78.
        drag(editor, onScreen(editor, hand), at.x - 45, at.y);
        assertEquals(38.75, hand.getX(), 0.01);
        assertEquals(30, hand.getY(), 0.01);
        assertEquals(45.78, elbow.getX(), 0.01);

        // flip mode: a tap on the hip mirrors the figure across the hip
        chooseMode(editor, 2);
        // Flip mirrors about the hip's x of 50: the hand goes 38.75 to 100 - 38.75 = 61.25, the
        // elbow 45.78 to 54.22, and the hip stays at 50.
        drag(editor, onScreen(editor, hip), onScreen(editor, hip).x, onScreen(editor, hip).y);
        assertEquals(61.25, hand.getX(), 0.01);
        assertEquals(54.22, elbow.getX(), 0.01);
        assertEquals(50, hip.getX(), 0.01);

        // stretch mode: the hand goes where the finger goes, the elbow stays
        chooseMode(editor, 1);
        // The hand follows the finger to pixel (200, 200), which is frame point (31.25, 55.56);
        // the elbow stays at (54.22, 30).
        drag(editor, onScreen(editor, hand), 200, 200);
        assertEquals(31.25, hand.getX(), 0.01);
        assertEquals(55.56, hand.getY(), 0.01);
        assertEquals(54.22, elbow.getX(), 0.01);
        assertEquals(30, elbow.getY(), 0.01);
    }

    @Test
    public void aJointIsHitOnlyWithinTheSelectThreshold() {
        FrameEditorFragment2 editor = openFirstCell();
        add(editor, "Figures", "Stick figure");
        ControlPoint hip = hip(editor.frame);
        PointF at = onScreen(editor, hip);

        // Starting 23 pixels below the hip still grabs it and moves it to 60. Starting 25 pixels
        // below grabs nothing, so the hip stays at 60. The select threshold therefore lies between
        // 23 and 25 pixels.
        drag(editor, new PointF(at.x, at.y + 23), at.x + 64, at.y + 23);
        assertEquals(60, hip.getX(), 0.01);
        drag(editor, new PointF(at.x + 64, at.y + 25), at.x, at.y + 25);
        assertEquals(60, hip.getX(), 0.01);
    }

    @Test
    public void nextFrameCopiesThePoseIntoANewFrameOnlyAtTheEnd() {
        FrameEditorFragment2 editor = openFirstCell();
        add(editor, "Figures", "Stick figure");
        Frame first = editor.frame;
        // The colour is set straight on the model, without the dialog, to check that Next copies
        // colour too.
        first.getStrokes().get(0).setColor(Color.RED);
        drag(editor, onScreen(editor, hand(first)), 200, 200);

        button(editor, R.id.NextFrameButton);
        Frame second = editor.frame;
        assertEquals(1, second.getPosition());
        assertEquals(2, Sequence.getCurrent().getFrames().size());
        // Collects the new frame's joint ids, so each copied connection can be checked to point
        // inside the new frame and not back into the first.
        java.util.Set<Integer> secondJoints = new java.util.HashSet<>();
        for (Figure figure : second.getStrokes()) {
            for (ControlPoint joint : figure.getJoints()) secondJoints.add(joint.id);
        }
        for (int i = 0; i < first.getStrokes().size(); i++) {
            Figure was = first.getStrokes().get(i), now = second.getStrokes().get(i);
            assertEquals(was.id, now.id);
            assertEquals(was.getColor(), now.getColor());
            for (int j = 0; j < was.getJoints().size(); j++) {
                ControlPoint old = was.getJoints().get(j), copy = now.getJoints().get(j);
                // Each joint is a distinct object with equal position, flags and connection count:
                // a deep copy.
                assertNotSame(old, copy);
                assertEquals(old.getX(), copy.getX(), 0.001);
                assertEquals(old.getY(), copy.getY(), 0.001);
                assertEquals(old.flags, copy.flags);
                assertEquals(old.getConnections().size(), copy.getConnections().size());
                for (int k = 0; k < copy.getConnections().size(); k++) {
                    assertTrue(secondJoints.contains(copy.getConnections().get(k).pointId));
                }
            }
        }
        assertEquals(Color.RED, second.getStrokes().get(0).getColor());

        // posing the new frame leaves the first one; going on from the first reaches it again
        drag(editor, onScreen(editor, hip(second)), onScreen(editor, hip(second)).x + 64, onScreen(editor, hip(second)).y);
        // The first frame's hip stays at 50 after the second is posed, which shows the copy shares
        // no joints.
        assertEquals(50, hip(first).getX(), 0.01);
        button(editor, R.id.PreviousFrameButton);
        button(editor, R.id.NextFrameButton);
        // Next from the first frame returns to the existing second frame; no third frame is made,
        // in memory or in the repository.
        assertTrue(editor.frame == second);
        assertEquals(2, Sequence.getCurrent().getFrames().size());
        assertEquals(2, repo.getFrameCount(sequence.getId()));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theStickFigureKeepsItsProportionsUpright() {
        FrameEditorFragment2 editor = openFirstCell();
        add(editor, "Figures", "Stick figure");
        // as in landscape: the hand 15 height-units, 15 * 0.5625 width-units, beside the hip
        assertEquals(50 - 15 * 0.5625, hand(editor.frame).getX(), 0.01);
    }
}
