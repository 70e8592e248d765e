/*
 * Tests the custom figure tab and its frame editor in one landscape configuration. AsyncTasks run
 * inline, and before each test the pager is moved to the figure tab. The helpers chain:
 * createFigure names a figure and returns the editor intent, openEditor builds the editor and
 * draws its surface once, addPrimitive picks from the first category, chooseMode switches what a
 * tap does, and drag sends a down, ten moves and an up. Joints are given in figure coordinates and
 * converted to screen pixels through figureSettings. The last two tests work on the repository
 * directly, checking colour stored per frame and the order in which joints are loaded.
 */
package com.mitatix.stickfighter.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.mitatix.stickfighter.AppTest;
import com.mitatix.stickfighter.StartApp;
import com.mitatix.stickfighter.activities.EditCustomFigureActivity;
import com.mitatix.stickfighter.activities.HomeScreenActivity;
import com.mitatix.stickfighter.activities.R;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pixel offsets dragged and the figure coordinates asserted throughout hold for this one
 * screen configuration.
 */
@Config(qualifiers = "w640dp-h360dp-land")
public class CustomFigureTest extends AppTest {

    /**
     * Set by startHome before each test and read by every helper that clicks on the home screen.
     */
    HomeScreenActivity home;

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void startHome() {
        // Runnable::run executes each AsyncTask at once on the calling thread, so this class never
        // needs finishTasks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Page 1 of the pager is the custom figure tab, which the FAB then acts on.
        home = Robolectric.buildActivity(HomeScreenActivity.class, StartApp.launcherIntent()).setup().get();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
    }

    Fragment figureTab() {
        // The pager adapter tags each page's fragment as android:switcher:<pager id>:<position>.
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
    }

    /** FAB, name, OK: returns the intent the list starts the figure editor with. */
    Intent createFigure(String name) {
        home.findViewById(R.id.fab).performClick();
        idle();
        // The name dialog is the tab's first child fragment.
        View dialog = ((DialogFragment) figureTab().getChildFragmentManager().getFragments().get(0)).getView();
        ((EditText) dialog.findViewById(R.id.customFigureNameEditText)).setText(name);
        dialog.findViewById(R.id.okButton).performClick();
        idle();
        // The intent OK started, carrying the new figure's id.
        return shadowOf(home).getNextStartedActivity();
    }

    static FrameEditorFragment openEditor(Intent intent) {
        EditCustomFigureActivity activity = Robolectric.buildActivity(EditCustomFigureActivity.class, intent).setup().get();
        idle();
        FrameEditorFragment editor = (FrameEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.editorContainer);
        // the surface sets up its viewport when it is first drawn
        View surface = editor.editorLayout.getChildAt(0);
        // Draws into a bitmap the size of the surface so the viewport exists before any touch is
        // converted.
        surface.draw(new Canvas(Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888)));
        return editor;
    }

    static void addPrimitive(FrameEditorFragment editor, int item) {
        editor.getView().findViewById(R.id.AddAnimationObjectButton).performClick();
        idle();
        // Tagged SelectFigure; the first category is opened, then the figure at position item,
        // where 0, 1 and 2 give the line, circle and curve.
        View dialog = ((DialogFragment) editor.getChildFragmentManager().findFragmentByTag("SelectFigure")).getView();
        ((RecyclerView) dialog.findViewById(R.id.categoryRecyclerView)).getChildAt(0).performClick();
        idle();
        ((RecyclerView) dialog.findViewById(R.id.figureRecyclerView)).getChildAt(item).performClick();
        idle();
    }

    /** Picks the action mode from the spinner that the toolbar's mode button opens. */
    static void chooseMode(Fragment editor, int mode) {
        editor.getView().findViewById(R.id.ChangeActionModeButton).performClick();
        idle();
        // Mode 0 lets a press drag a joint, while mode 1 makes a tap open the modify dialog.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(mode);
        idle();
    }

    /** Presses on the editor's surface at (x0, y0), moves the finger to (x, y) in steps and lifts it there. */
    static void drag(View surface, float x0, float y0, float x, float y) {
        touch(surface, MotionEvent.ACTION_DOWN, x0, y0);
        for (int step = 1; step <= 10; step++) {
            // The move at step s lies s/10 of the way from (x0, y0) to (x, y), so step 10 lands
            // exactly on the end point.
            touch(surface, MotionEvent.ACTION_MOVE, x0 + (x - x0) * step / 10, y0 + (y - y0) * step / 10);
        }
        touch(surface, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    static void drag(FrameEditorFragment editor, ControlPoint joint, float x, float y) {
        // The press starts on the joint's screen position, so the editor picks up that joint.
        drag(editor.editorLayout.getChildAt(0), editor.figureSettings.toScreenX(joint.getX()), editor.figureSettings.toScreenY(joint.getY()), x, y);
    }

    /** Adds one primitive, moves it by 64 px and saves; the editor's result reaches the home screen. */
    void drawAndSave(Intent intent, int item) {
        FrameEditorFragment editor = openEditor(intent);
        addPrimitive(editor, item);
        // Joint 1 of the first primitive is its move joint, which carries the whole primitive.
        ControlPoint move = editor.frame.getStrokes().get(0).getJoints().get(1);
        // 64 px to the right; the tests below then find the line's joints at x 60.
        drag(editor, move, editor.figureSettings.toScreenX(move.getX()) + 64, editor.figureSettings.toScreenY(move.getY()));
        editor.getView().findViewById(R.id.SaveFrameButton).performClick();
        idle();
        // Handing the home screen a result makes the list reload, which the later row counts
        // depend on.
        shadowOf(home).receiveResult(intent, Activity.RESULT_CANCELED, null);
        idle();
    }

    @Test
    public void createListReopenAndDelete() throws Exception {
        home.findViewById(R.id.fab).performClick();
        idle();
        DialogFragment nameDialog = (DialogFragment) figureTab().getChildFragmentManager().getFragments().get(0);
        nameDialog.getView().findViewById(R.id.okButton).performClick();
        idle();
        // An empty name sets an error, keeps the dialog added and starts no editor.
        assertNotNull(((EditText) nameDialog.getView().findViewById(R.id.customFigureNameEditText)).getError());
        assertTrue(nameDialog.isAdded());
        assertNull(shadowOf(home).getNextStartedActivity());
        nameDialog.dismiss();

        Intent hero = createFigure("Hero");
        int heroId = hero.getIntExtra("CustomFigureID", -1);
        // Custom figure ids start at 10000 or higher.
        assertTrue(heroId >= 10000);
        assertEquals(EditCustomFigureActivity.class.getName(), hero.getComponent().getClassName());
        drawAndSave(hero, 0);
        drawAndSave(createFigure("Villain"), 1);

        // each entry previews the first frame as saved
        RecyclerView list = (RecyclerView) figureTab().getView().findViewById(R.id.sequenceRecyclerView);
        assertEquals(2, list.getChildCount());
        // The tab's figures list is private, so it is read by reflection.
        Field figures = CustomFigureListFragment.class.getDeclaredField("figures");
        figures.setAccessible(true);
        for (Object figure : (List) figures.get(figureTab())) {
            Frame preview = ((Sequence) figure).getFrames().getAtPosition(0);
            // Each first frame was saved after the 64 px drag, so its first joint is at x 60.
            assertEquals(60, preview.getStrokes().get(0).getJoints().get(0).getX(), 0.01);
        }
        // Row 1 is Hero, because Villain, created later, is listed first.
        View heroRow = list.getChildAt(1);
        assertEquals("Hero", ((TextView) heroRow.findViewById(R.id.titleTextView)).getText().toString());
        assertNotNull(((ImageView) heroRow.findViewById(R.id.previewImageView)).getDrawable());

        heroRow.performClick();
        Intent reopen = shadowOf(home).getNextStartedActivity();
        assertEquals(heroId, reopen.getIntExtra("CustomFigureID", -1));
        Frame opened = openEditor(reopen).frame;
        assertEquals(1, opened.getStrokes().size());
        // The reopened frame keeps the move joint where it was dropped, at (60, 60).
        assertEquals(60, opened.getStrokes().get(0).getJoints().get(1).getX(), 0.01);
        assertEquals(60, opened.getStrokes().get(0).getJoints().get(1).getY(), 0.01);
        shadowOf(home).receiveResult(reopen, Activity.RESULT_CANCELED, null);
        idle();

        heroRow.findViewById(R.id.deleteImageView).performClick();
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // Deleting removes the figure, its frames and its entry, and only Villain remains.
        assertNull(GameRepositoryHolder.getInstance().getSequenceById(heroId));
        assertEquals(0, GameRepositoryHolder.getInstance().getFrameCount(heroId));
        assertEquals(1, GameRepositoryHolder.getInstance().getCustomFigures().size());
    }

    @Test
    public void editorAddsDragsModifiesDeletesAndSaves() {
        Intent intent = createFigure("Hero");
        int id = intent.getIntExtra("CustomFigureID", -1);
        FrameEditorFragment editor = openEditor(intent);
        addPrimitive(editor, 0);
        addPrimitive(editor, 1);
        addPrimitive(editor, 2);
        Frame frame = editor.frame;
        assertEquals(3, frame.getStrokes().size());
        Figure line = frame.getStrokes().get(0), circle = frame.getStrokes().get(1), curve = frame.getStrokes().get(2);
        // Primitives 0, 1 and 2 store type ids 1, 2 and 3.
        assertEquals(1, line.typeId);
        assertEquals(2, circle.typeId);
        assertEquals(3, curve.typeId);

        // the line's move joint carries the whole line; the circle stays
        ControlPoint lineEnd = line.getJoints().get(1);
        drag(editor, lineEnd, editor.figureSettings.toScreenX(lineEnd.getX()) + 64, editor.figureSettings.toScreenY(lineEnd.getY()));
        // Both ends of the line moved to x 60, so the move joint moved the whole line.
        assertEquals(60, line.getJoints().get(0).getX(), 0.01);
        assertEquals(60, lineEnd.getX(), 0.01);
        assertEquals(60, lineEnd.getY(), 0.01);
        // The circle's move joint stays at x 50, so the drag touched only the line.
        assertEquals(50, circle.getJoints().get(1).getX(), 0.01);

        // a tap in the second mode opens the modify dialog: new colour, size 110 about the pivot
        chooseMode(editor, 1);
        ControlPoint pivot = circle.getJoints().get(1);
        // Pressing and lifting on the same point is a tap, which in mode 1 opens the modify
        // dialog.
        drag(editor, pivot, editor.figureSettings.toScreenX(pivot.getX()), editor.figureSettings.toScreenY(pivot.getY()));
        DialogFragment modify = (DialogFragment) editor.getChildFragmentManager().getFragments().get(0);
        ColorPicker picker = (ColorPicker) modify.getView().findViewById(R.id.colorPicker);
        picker.setColor(Color.RED);
        // Read back from the picker, since the stored colour is compared with what the picker
        // reports.
        int chosen = picker.getColor();
        assertNotEquals(Color.BLACK, chosen);
        ((EditText) modify.getView().findViewById(R.id.scaleFactorEditText)).setText("110");
        modify.getView().findViewById(R.id.okButton).performClick();
        idle();
        assertEquals(chosen, circle.getColor());
        // At 110 % a distance of 20 from the pivot becomes 22: 60 − 22 = 38, while the pivot
        // itself stays at 60.
        assertEquals(38, circle.getJoints().get(0).getY(), 0.01);
        assertEquals(60, pivot.getY(), 0.01);

        // dropping the curve's move joint on the delete area removes the curve
        chooseMode(editor, 0);
        View delete = editor.getView().findViewById(R.id.DeleteAreaView);
        // The curve's move joint is dropped at the centre of the delete area.
        drag(editor, curve.getJoints().get(0), delete.getLeft() + delete.getWidth() / 2f, delete.getTop() + delete.getHeight() / 2f);
        assertEquals(2, frame.getStrokes().size());

        editor.getView().findViewById(R.id.SaveFrameButton).performClick();
        idle();
        // Saving finishes the editor activity.
        assertTrue(editor.getActivity().isFinishing());
        Frame saved = GameRepositoryHolder.getInstance().getFrameAtPosition(id, 0);
        assertEquals(2, saved.getStrokes().size());
        for (Figure figure : saved.getStrokes()) {
            // The saved frame holds newly loaded objects, so figures are matched by id.
            if (figure.id == circle.id) {
                assertEquals(chosen, figure.getColor());
            } else {
                assertEquals(60, figure.getJoints().get(0).getX(), 0.01);
            }
        }
    }

    @Test
    public void connectedPartsMoveTurnAndScaleTogether() {
        FrameEditorFragment editor = openEditor(createFigure("Arm"));
        addPrimitive(editor, 0);
        Figure upper = editor.frame.getStrokes().get(0);
        // Joint 1 is the move joint, called the shoulder, and joint 0 is the free end, the elbow.
        ControlPoint shoulder = upper.getJoints().get(1), elbow = upper.getJoints().get(0);
        drag(editor, shoulder, editor.figureSettings.toScreenX(shoulder.getX()) + 64, editor.figureSettings.toScreenY(shoulder.getY()));
        addPrimitive(editor, 0);
        Figure lower = editor.frame.getStrokes().get(1);
        ControlPoint hand = lower.getJoints().get(0), joint = lower.getJoints().get(1);

        // dropped near the elbow, the lower line's move joint snaps onto it and is linked to it
        drag(editor, joint, editor.figureSettings.toScreenX(elbow.getX()) + 4, editor.figureSettings.toScreenY(elbow.getY()));
        // Dropped 4 px right of the elbow, the joint snaps exactly onto it at (60, 40), and the
        // two points then list each other as connections.
        assertEquals(60, joint.getX(), 0.01);
        assertEquals(40, joint.getY(), 0.01);
        assertEquals(elbow.id, joint.getConnections().get(0).pointId);
        assertEquals(joint.id, elbow.getConnections().get(0).pointId);
        // The lower line moved as a whole, so its free end moved with its move joint.
        assertEquals(60.625, hand.getX(), 0.01);
        assertEquals(20, hand.getY(), 0.01);

        // the upper line's move joint carries the linked line along
        drag(editor, shoulder, editor.figureSettings.toScreenX(shoulder.getX()), editor.figureSettings.toScreenY(shoulder.getY()) + 36);
        // 36 px down moves the shoulder to y 70 and the linked hand by the same 10 units, from 20
        // to 30.
        assertEquals(70, shoulder.getY(), 0.01);
        assertEquals(30, hand.getY(), 0.01);

        // the free end turns the whole chain about the move joint: a quarter turn
        float pivotX = editor.figureSettings.toScreenX(shoulder.getX()), pivotY = editor.figureSettings.toScreenY(shoulder.getY());
        // Dragging from 144 px above the pivot to 144 px right of it is a quarter turn on screen
        // about the shoulder.
        drag(editor.editorLayout.getChildAt(0), pivotX, pivotY - 144, pivotX + 144, pivotY);
        assertEquals(82.5, hand.getX(), 0.01);
        assertEquals(71.11, hand.getY(), 0.01);
        // The elbow ends level with the shoulder at y 70, to its right, while the shoulder's x
        // stays 60 because it is the pivot.
        assertEquals(71.25, elbow.getX(), 0.01);
        assertEquals(70, elbow.getY(), 0.01);
        assertEquals(60, shoulder.getX(), 0.01);

        // a tap on the move joint edits both lines: half the size about that joint
        chooseMode(editor, 1);
        drag(editor, shoulder, pivotX, pivotY);
        View modify = ((DialogFragment) editor.getChildFragmentManager().getFragments().get(0)).getView();
        // Ten presses of decrease bring the size to half.
        for (int click = 0; click < 10; click++) {
            modify.findViewById(R.id.decreaseButton).performClick();
        }
        modify.findViewById(R.id.okButton).performClick();
        // Each point's distance from the shoulder is halved: hand x 60 + 22.5 / 2 = 71.25, hand y
        // 70 + 1.11 / 2 ≈ 70.56, elbow x 60 + 11.25 / 2 = 65.625.
        assertEquals(71.25, hand.getX(), 0.01);
        assertEquals(70.56, hand.getY(), 0.01);
        assertEquals(65.625, elbow.getX(), 0.01);
        assertEquals(60, shoulder.getX(), 0.01);
    }

    @Test
    public void colourIsStoredPerFrame() {
        GameRepository repo = GameRepositoryHolder.getInstance();
        Sequence figure = repo.createCustomFigure("Flag", 0.5625f);
        Frame first = repo.addFrame(figure.getId(), 0);
        repo.addFigure(first, 1, Color.BLACK, new IndexedPoint(new PointF(10, 10), 3), new IndexedPoint(new PointF(20, 20), 9));
        repo.updateFrame(first);
        // The second frame is a duplicate of the first and is then recoloured twice, each time
        // saved.
        Frame second = repo.duplicateFrame(first);
        second.getStrokes().get(0).setColor(Color.RED);
        repo.updateFrame(second);
        second.getStrokes().get(0).setColor(Color.BLUE);
        repo.updateFrame(second);

        // The first frame keeps black, and the second keeps the last colour saved, blue.
        assertEquals(Color.BLACK, repo.getFrameAtPosition(figure.getId(), 0).getStrokes().get(0).getColor());
        assertEquals(Color.BLUE, repo.getFrameAtPosition(figure.getId(), 1).getStrokes().get(0).getColor());
    }

    @Test
    public void jointsComeBackInTheOrderStored() {
        GameRepository repo = GameRepositoryHolder.getInstance();
        Frame lines = repo.addFrame(repo.createCustomFigure("Lines", 0.5625f).getId(), 0);
        // Seven two-point lines in another figure are stored first, so the arch's points do not
        // take the first ids.
        for (int line = 0; line < 7; line++) {
            repo.addFigure(lines, 1, Color.BLACK, new IndexedPoint(new PointF(line, 10), 3), new IndexedPoint(new PointF(line, 20), 9));
        }
        // point ids 15, 16 and 17: start, control and end of the arch
        Sequence sickle = repo.createCustomFigure("Sickle", 0.5625f);
        Frame frame = repo.addFrame(sickle.getId(), 0);
        repo.addFigure(frame, 3, Color.BLACK, new IndexedPoint(new PointF(10, 50), 3), new IndexedPoint(new PointF(50, 10), 9), new IndexedPoint(new PointF(90, 50), 9));

        List<ControlPoint> joints = repo.getFrameAtPosition(sickle.getId(), 0).getStrokes().get(0).getJoints();
        // The start, control and end points come back in stored order: x 10, 50 and 90.
        assertEquals(10, joints.get(0).getX(), 0.01);
        assertEquals(50, joints.get(1).getX(), 0.01);
        assertEquals(90, joints.get(2).getX(), 0.01);
    }
}
