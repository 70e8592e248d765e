/*
 * Edits one frame of the current sequence. A touch surface draws the frame, the tool chosen by
 * action mode handles gestures, and a floating, draggable toolbar moves between frames, saves and
 * adds figures. Frame switches run as background tasks whose results arrive as EventBus events;
 * the handlers call showFrame with the neighbouring position and re-enable the toolbar, and the
 * busy flag stops saveFrame from starting in between. showFrame captures the old and new frame
 * into two bitmaps and slides them with paired animations, whose listeners toggle the cache
 * containers and the cover-up. onCreateView must run first, because showFrame and setActionMode
 * use the views it looks up.
 */
package com.mitatix.stickfighter.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.mitatix.stickfighter.StickFighterApplication;
import com.mitatix.stickfighter.activities.ActionModeState;
import com.mitatix.stickfighter.activities.HitResult;
import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.adapters.ActionModeAdapter;
import com.mitatix.stickfighter.ads.AdManager;
import com.mitatix.stickfighter.event.AnimationFrameEvent;
import com.mitatix.stickfighter.event.FrameChangeEvent;
import com.mitatix.stickfighter.event.FrameSelectEvent;
import com.mitatix.stickfighter.figures.CategoryFilter;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.DragState;
import com.mitatix.stickfighter.figures.Figure;
import com.mitatix.stickfighter.figures.FigureTemplate;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.figures.TouchDispatcher;
import com.mitatix.stickfighter.figures.Viewport;
import com.mitatix.stickfighter.tasks.AddFrameTask;
import com.mitatix.stickfighter.tasks.SaveFrameTask;
import com.mitatix.stickfighter.tasks.SelectFrameTask;
import com.mitatix.stickfighter.transfer.FigureSelectionListener;
import com.mitatix.stickfighter.transfer.SelectFigureDialog;
import com.mitatix.stickfighter.views.EditorToolbar;
import com.mitatix.stickfighter.views.EditorToolbarListener;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class FrameEditorFragment2 extends Fragment implements FigureSelectionListener, EditorToolbarListener {


    /**
     * Tag for the figure picker dialog in the child fragment manager.
     */
    private final String selectFigureTag = "SelectFigure";

    /**
     * Frame being edited. showFrame replaces it, and the save, add and select tasks are handed it.
     */
    Frame frame;
    TouchDispatcher activeTool;
    RelativeLayout editorLayout;
    private SelectionView frameView;
    /**
     * Joints of the current frame keyed by their id. It is rebuilt on each showFrame and passed to
     * FigureTemplate.buildPart when a figure is added.
     */
    SparseArray jointsById;
    ImageButton deleteAreaButton;
    /**
     * Cover-up view that the top-cache listeners show during frame transitions.
     */
    View backgroundCoverup;
    View bottomCacheContainer;
    private ImageView bottomCacheImage;
    View topCacheContainer;
    private ImageView topCacheImage;
    /**
     * Select radius in pixels, read from a dimension resource through the application context so
     * that it is ready when the fragment object is built.
     */
    final float selectThreshold = StickFighterApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.select_threshold);
    Viewport frameDrawer = null;
    DragState editState = new DragState();
    /**
     * Press time and raw position of the last toolbar handle ACTION_DOWN, read by isTapAt.
     */
    private long downTime;
    private PointF downTouch;
    private TouchDispatcher frameTool;
    private TouchDispatcher jointTool;
    private TouchDispatcher deleteTool;
    /**
     * Set while a save or frame switch is pending. saveFrame does nothing while it is set, and the
     * two frame event handlers clear it.
     */
    private boolean busy;
    private EditorToolbar toolbar;
    private Spinner actionModeSpinner;
    private SelectFigureDialog selectDialog;
    /**
     * Snapshot bitmaps for frame transitions, created once at the size of the bottom cache image
     * and reused for every later switch.
     */
    private Bitmap topBitmap;
    private Bitmap bottomBitmap;
    /**
     * Last raw position during a toolbar handle drag. dragging is true from ACTION_DOWN to
     * ACTION_UP, and showFrame resets both.
     */
    private PointF lastTouch;
    private boolean dragging = false;


    /**
     * The three tools are created once and kept for the fragment's life; setActionMode only
     * changes which one is active.
     */
    public FrameEditorFragment2() {
        this.downTime = 0;
        this.downTouch = null;
        this.frameTool = new ShowInfoTool(this);
        this.jointTool = new MoveOrDeleteTool(this);
        this.deleteTool = new SelectTool(this);
        this.busy = false;
    }

    /**
     * Nearest selectable joint of any figure in the frame to the touch, in screen pixels, or null
     * if there is none. frameDrawer must be set before this is called.
     */
    HitResult findNearestJoint(float xTouch, float yTouch) {
        HitResult closestHit = null;
        ArrayList<Figure> figures = this.frame.getStrokes();
        for (Figure figure : figures) {
            for (ControlPoint joint : figure.getJoints()) {
                if (joint.isSelectable()) {
                    float xFigure = this.frameDrawer.toScreenX(joint.getX());
                    float yFigure = this.frameDrawer.toScreenY(joint.getY());
                    // Straight-line distance in screen pixels: a joint drawn at (130, 140) and a
                    // touch at (100, 100) are 50 px apart.
                    float rawDistance = (float) Math.sqrt(Math.pow(xFigure - xTouch, 2) + Math.pow(yFigure - yTouch, 2));
                    if (closestHit == null) {
                        closestHit = new HitResult(joint, xFigure, yFigure, rawDistance);
                    } else if (rawDistance < closestHit.distance) {
                        // Reached only for a strictly shorter distance, so on a tie the joint
                        // found first is kept.
                        closestHit = new HitResult(joint, xFigure, yFigure, rawDistance);
                    }
                }
            }
        }
        return closestHit;
    }

    /**
     * The position is stored in the arguments under "Position"; onCreateView reads it when there
     * is no saved state.
     */
    public static FrameEditorFragment2 newInstance(int position) {
        FrameEditorFragment2 fragment = new FrameEditorFragment2();
        Bundle args = new Bundle();
        args.putInt("Position", position);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Makes the frame at position current and, with fade, captures the old and new frame into the
     * cache images and animates between them.
     */
    private void showFrame(int position, boolean fade) {
        int oldPosition;
        // An old position of -1 makes the first frame shown count as a forward move.
        if (this.frame == null) {
            oldPosition = -1;
        } else {
            oldPosition = this.frame.getPosition();
        }
        // The bitmaps are allocated on the first switch after a frame is shown, at the bottom
        // cache image's current size, and then reused. A fade on the very first call would find
        // them null.
        if (this.frame != null && (this.bottomBitmap == null)) {
            int width = this.bottomCacheImage.getWidth();
            int height = this.bottomCacheImage.getHeight();
            this.bottomBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            this.topBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
        // Forward: the old frame goes into the bottom bitmap and the new one into the top.
        // Backward or same position: the reverse. The first capture runs before this.frame is
        // replaced and the second after it.
        if (fade) {
            if (position > oldPosition) {
                Canvas c = new Canvas(this.bottomBitmap);
                this.frameView.draw(c);
                this.bottomCacheImage.setImageBitmap(this.bottomBitmap);
            } else {
                Canvas c = new Canvas(this.topBitmap);
                this.frameView.draw(c);
                this.topCacheImage.setImageBitmap(this.topBitmap);
            }
        }
        // A toolbar drag in progress is dropped, so moves are ignored until the next ACTION_DOWN
        // sets a fresh lastTouch.
        this.lastTouch = null;
        this.dragging = false;
        this.frame = Sequence.getCurrent().getFrames().getAtPosition(position);
        if (fade) {
            if (position > oldPosition) {
                Canvas c = new Canvas(this.topBitmap);
                this.frameView.draw(c);
                this.topCacheImage.setImageBitmap(this.topBitmap);
            } else {
                Canvas c = new Canvas(this.bottomBitmap);
                this.frameView.draw(c);
                this.bottomCacheImage.setImageBitmap(this.bottomBitmap);
            }
        }
        // The map is rebuilt from scratch, so no joints of the previous frame are left in it.
        this.jointsById = new SparseArray();
        for (Figure figure : this.frame.getStrokes()) {
            for (ControlPoint joint : figure.getJoints()) {
                this.jointsById.put(joint.id, joint);
            }
        }
        // Position 0 has no previous frame, so that button is disabled; fade is passed on to the
        // toolbar.
        if (this.frame.getPosition() > 0) {
            this.toolbar.enablePreviousFrame(fade);
        } else {
            this.toolbar.disablePreviousFrame(fade);
        }
        // When the positions are equal, the images are still captured but no animation starts.
        if (fade) {
            if (oldPosition < position) {
                animateFrameIn();
            } else if (oldPosition > position) {
                animateFrameOut();
            }
        }
    }

    /**
     * Forward transition: the bottom cache, holding the old frame, plays frame_inward while the
     * top cache, holding the new frame, slides in from the right. The top listener hides the
     * cover-up, redraws and may show an ad when it ends.
     */
    private void animateFrameIn() {
        Animation a1 = AnimationUtils.loadAnimation(getActivity(), R.anim.frame_inward);
        a1.setAnimationListener(new BottomCacheAnimListener(this));
        this.bottomCacheContainer.startAnimation(a1);
        Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.frame_slide_in_from_right);
        a.setAnimationListener(new TopCacheShowAnimListener(this));
        this.topCacheContainer.startAnimation(a);
    }

    /**
     * The index is stored in ActionModeState and on the toolbar for any value. Only 0, 1 and 2
     * change the tool: 0 picks MoveOrDeleteTool, 1 ShowInfoTool and 2 SelectTool. toolbar must
     * already be set.
     */
    void setActionMode(int selected) {
        ActionModeState.currentMode = selected;
        switch (selected) {
            case 0:
                this.activeTool = this.jointTool;
                break;
            case 1:
                this.activeTool = this.frameTool;
                break;
            case 2:
                this.activeTool = this.deleteTool;
                break;
        }
        this.toolbar.setActiveActionMode(selected);
    }

    /**
     * A tap ends within 300 ms of the handle's ACTION_DOWN and at most 10 px from it on each axis,
     * so a release 8 px right and 12 px down is not a tap. downTouch must have been set by an
     * earlier ACTION_DOWN.
     */
    private boolean isTapAt(float x, float y) {
        if ((System.currentTimeMillis() - this.downTime) <= 300) {
            float dx = Math.abs(this.downTouch.x - x);
            float dy = Math.abs(this.downTouch.y - y);
            if (!(dx > 10) && !(dy > 10)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Backward transition: the bottom cache, holding the new frame, plays frame_outward while the
     * top cache, holding the old frame, slides out to the left. The top listener shows the
     * cover-up at the start, and the bottom listener hides it and redraws at the end.
     */
    private void animateFrameOut() {
        Animation a1 = AnimationUtils.loadAnimation(getActivity(), R.anim.frame_outward);
        a1.setAnimationListener(new BottomCacheHideAnimListener(this));
        this.bottomCacheContainer.startAnimation(a1);
        Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.frame_slide_out_to_left);
        a.setAnimationListener(new TopCacheHideAnimListener(this));
        this.topCacheContainer.startAnimation(a);
    }

    /**
     * invalidate only schedules a redraw of the frame view; it does not draw right away.
     */
    final void redraw() {
        this.frameView.invalidate();
    }

    /**
     * The dialog and its figure list are built once and reused, and isAdded keeps it from being
     * shown a second time while it is attached.
     */
    private void showSelectDialog() {
        if (this.selectDialog == null) {
            this.selectDialog = new SelectFigureDialog();
            this.selectDialog.loadFigures(CategoryFilter.All);
        }
        if (!this.selectDialog.isAdded())
            this.selectDialog.show(this.getChildFragmentManager(), selectFigureTag);
    }


    /**
     * Opens the mode spinner as if it were tapped; the choice comes back through
     * ActionModeSelectListener2.
     */
    private void openActionSpinner(View button) {
        this.actionModeSpinner.performClick();
    }

    /**
     * busy and the disabled frame buttons stop a second save or frame switch from starting while
     * the task runs.
     */
    public void saveFrame() {
        if (!this.busy) {
            this.busy = true;
            this.toolbar.disableFrameButtons();
            getView().findViewById(R.id.saveProgressBar).setVisibility(View.VISIBLE);
            new SaveFrameTask(this.frame).execute();
        }
    }

    @Override
    public void onFigureSelected(long figureId) {
        // The chosen figure is built into the current frame using the viewport and the joint map,
        // and the view is then redrawn.
        FigureTemplate.buildPart(figureId, getActivity(), frameDrawer, this.frame, this.jointsById);
        this.redraw();
    }

    @Override
    public void onChangeActionModeClicked(View anchor) {
        openActionSpinner(anchor);
    }

    /**
     * Drags the floating toolbar by its handle. Raw screen coordinates are used, so the toolbar
     * moving under the finger does not change the measured offsets.
     */
    @Override
    public boolean onMoveHandleTouch(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.dragging = true;
                this.lastTouch = new PointF(motionEvent.getRawX(), motionEvent.getRawY());
                this.downTime = System.currentTimeMillis();
                this.downTouch = new PointF(motionEvent.getRawX(), motionEvent.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.dragging) {
                    float x = motionEvent.getRawX();
                    float y = motionEvent.getRawY();
                    float dx = x - this.lastTouch.x;
                    float dy = y - this.lastTouch.y;
                    this.lastTouch.x = x;
                    this.lastTouch.y = y;
                    RelativeLayout.LayoutParams toolbarParams = (RelativeLayout.LayoutParams) this.toolbar.getLayoutParams();
                    // Offsets are cut to whole pixels while lastTouch keeps the exact position: a
                    // move of 12.7 px adds 12 to the margin.
                    toolbarParams.leftMargin += (int) dx;
                    toolbarParams.topMargin += (int) dy;
                    this.toolbar.setLayoutParams(toolbarParams);
                    this.toolbar.invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                this.dragging = false;
                if (isTapAt(motionEvent.getRawX(), motionEvent.getRawY())) {
                }
                break;
        }
        // Returns true for every action, including ones it does not handle.
        return true;
    }

    @Override
    public void onAddAnimationObjectClicked(View button) {
        showSelectDialog();
        redraw();
    }

    @Override
    public void onNextFrameClicked(View button) {
        // The next-frame progress shows and the frame buttons stay disabled until the
        // FrameSelectEvent handler restores them.
        this.busy = true;
        this.toolbar.showNextFrameProgress();
        this.toolbar.disableFrameButtons();
        new AddFrameTask(this.frame).execute();
    }

    @Override
    public void onPreviousFrameClicked(View button) {
        // On the first frame the click does nothing.
        if (this.frame.getPosition() != 0) {
            this.busy = true;
            this.toolbar.showPreviousFrameProgress();
            this.toolbar.disableFrameButtons();
            new SelectFrameTask(this.frame).execute();
        }
    }

    @Override
    public void onSaveFrameClicked(View button) {
        // This path starts SaveFrameTask without setting busy and without disabling the frame
        // buttons.
        this.toolbar.showSaveFrameProgress();
        new SaveFrameTask(this.frame).execute();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // AdManager.getInstance() is called only on a fresh creation, not when state is restored.
        if (savedInstance == null) {
            AdManager.getInstance();
        }

        // Registers the onEvent handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_frame, container,
                false);

        this.editorLayout = (RelativeLayout) view.findViewById(R.id.FrameEditorLayout);
        // The frame view is added at index 0, so the toolbar and the other layout children are
        // drawn above it.
        this.frameView = new SelectionView(this, this.getActivity());
        this.editorLayout.addView(this.frameView, 0);

        this.toolbar = (EditorToolbar) view.findViewById(R.id.EditFrameToolbar);
        this.toolbar.setOnInteractionListener(this);

        this.deleteAreaButton = (ImageButton) view.findViewById(R.id.DeleteAreaView);
        this.backgroundCoverup = view.findViewById(R.id.backgroundCoverup);

        this.bottomCacheImage = (ImageView) view.findViewById(R.id.bottomCacheImageView);
        this.bottomCacheContainer = view.findViewById(R.id.bottomCacheImageContainer);
        this.topCacheImage = (ImageView) view.findViewById(R.id.topCacheImageView);
        this.topCacheContainer = view.findViewById(R.id.topCacheImageContainer);

        // This call needs toolbar, so it must come after the toolbar lookup; the spinner is not
        // wired up yet at this point.
        setActionMode(0);

        this.actionModeSpinner = (Spinner) view.findViewById(R.id.actionModeSpinner);
        this.actionModeSpinner.setAdapter(new ActionModeAdapter());
        this.actionModeSpinner.setOnItemSelectedListener(new ActionModeSelectListener2(this));


        // Without a current sequence the activity is closed and null is returned instead of a
        // view.
        if (Sequence.getCurrent() == null) {
            this.getActivity().finish();
            view = null;
        } else {
            int position;

            // A restored fragment uses its saved position instead of its creation argument; -1 is
            // the default when the argument is missing.
            if (savedInstanceState == null) {
                position = this.getArguments().getInt("Position", -1);
            } else {
                position = savedInstanceState.getInt("CurrentPosition");
            }
            showFrame(position, false);

        }
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closes the hosting activity when this event arrives.
     */
    @SuppressWarnings("UnusedParameters")
    public void onEvent(AnimationFrameEvent dummy) {
        getActivity().finish();
    }

    /**
     * Moves forward one frame with a transition, then clears busy and restores the toolbar after
     * the next-frame wait.
     */
    @SuppressWarnings("UnusedParameters")
    public void onEvent(FrameSelectEvent dummy) {
        showFrame(this.frame.getPosition() + 1, true);
        this.busy = false;
        toolbar.enableFrameButtons();
        this.toolbar.hideNextFrameProgress();
        this.redraw();
    }

    /**
     * Moves back one frame with a transition, the same way as the forward handler but for the
     * previous-frame progress.
     */
    @SuppressWarnings("UnusedParameters")
    public void onEvent(FrameChangeEvent dummy) {
        showFrame(this.frame.getPosition() - 1, true);
        this.busy = false;
        toolbar.enableFrameButtons();
        this.toolbar.hidePreviousFrameProgress();
        this.redraw();
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstance) {
        super.onSaveInstanceState(saveInstance);
        // Read back as "CurrentPosition" in onCreateView.
        saveInstance.putInt("CurrentPosition", this.frame.getPosition());
    }

}
