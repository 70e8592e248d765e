package com.mitatix.stickfighter.fragments;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.mitatix.stickfighter.StickFighterApplication;
import com.mitatix.stickfighter.activities.ActionModeState;
import com.mitatix.stickfighter.activities.HitResult;
import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.adapters.ActionModeAdapter;
import com.mitatix.stickfighter.event.AnimationFrameEvent;
import com.mitatix.stickfighter.figures.CategoryFilter;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.DragState;
import com.mitatix.stickfighter.figures.Figure;
import com.mitatix.stickfighter.figures.FigureTemplate;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.figures.TouchDispatcher;
import com.mitatix.stickfighter.figures.Viewport;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;
import com.mitatix.stickfighter.tasks.SaveFrameTask;
import com.mitatix.stickfighter.transfer.FigureSelectionListener;
import com.mitatix.stickfighter.transfer.SelectFigureDialog;
import com.mitatix.stickfighter.views.EditorToolbar;
import com.mitatix.stickfighter.views.EditorToolbarListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Frame editor for a custom figure.
 *
 */
public class FrameEditorFragment extends Fragment implements FigureSelectionListener, EditorToolbarListener {

    /**
     * Both thresholds are in pixels and are read from the application context, so they are
     * available before the fragment is attached.
     */
    final float selectThreshold = StickFighterApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.select_threshold);
    final float snapThreshold = StickFighterApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.snap_threshold);
    private final String dialogTag;

    private SelectionOverlayView editorView;
    RelativeLayout editorLayout;
    private EditorToolbar toolbar;

    TouchDispatcher activeHandler;
    Viewport figureSettings;
    Frame frame;
    SparseArray componentsById;
    private boolean dragging;
    DragState touchState;
    private PointF lastTouch;
    private PointF downPoint;
    private long downTime;
    private ImageButton deleteArea;
    private Spinner actionSpinner;
    private SelectFigureDialog colorDialog;
    private boolean saving;
    private TouchDispatcher selectHandler;
    private TouchDispatcher moveHandler;
    private TouchDispatcher resizeHandler;
    
    /**
     * Create a new instance of the frame editor fragment.
     */
    public FrameEditorFragment() {
        dialogTag = "SelectFigure";
        figureSettings = null;
        dragging = false;
        touchState = new DragState();
        downPoint = null;
        downTime = 0;
        saving = false;

        // Mode numbers map to handlers as 0 JointDragTool, 1 SelectTouchHandler, 2 TapSelectTool.
        // setActionMode relies on this mapping.
        selectHandler = new SelectTouchHandler(this);
        moveHandler = new JointDragTool(this);
        resizeHandler = new TapSelectTool(this);
    }

    /**
     * Find the selectable joint that is nearest to the given screen point.
     *
     * @param x the x coordinate in screen space
     * @param y the y coordinate in screen space
     * @return the closest hit
     */
    HitResult findNearestComponent(float x, float y) {
        // The result stays null when no joint is selectable, so callers must check for null.
        HitResult proximity = null;
        ArrayList<Figure> figures = frame.getStrokes();
        float distance;

        // Calculate distances to all selectable joints.
        for (Figure f : figures) {
            for (ControlPoint v : f.getJoints()) {
                // Only consider selectable joints.
                if (v.isSelectable()) {
                    float viewportX = figureSettings.toScreenX(v.getX());
                    float viewportY = figureSettings.toScreenY(v.getY());

                    // This is the Euclidean distance in screen pixels, comparable to
                    // selectThreshold. A joint 3 px right and 4 px below the touch is 5 px away.
                    distance = (float)Math.sqrt(Math.pow(viewportX - x, 2) + Math.pow(viewportY - y, 2));

                    // Because the comparison is strict, the first joint found wins a tie.
                    if (proximity == null || distance < proximity.distance) {
                        proximity = new HitResult(v, viewportX, viewportY, distance);
                    }
                }
            }
        }

        return proximity;
    }

    /**
     * Create a new instance of the frame editor with the given parameters.
     *
     * @param customFigureId the id of the figure to edit
     * @return a new frame editor fragment
     */
    public static FrameEditorFragment newInstance(int customFigureId) {
        FrameEditorFragment fragment = new FrameEditorFragment();

        Bundle arguments = new Bundle();
        // The key must match the one read in onCreate.
        arguments.putInt("CustomFigureID", customFigureId);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Load the requested frame into the editor.
     *
     * @param frameIndex the index of the frame to load
     * @param loseSelection currently unused
     */
    private void loadFrame(int frameIndex, boolean loseSelection) {
        // The drag state is reset so a toolbar drag does not carry over into the new frame.
        this.lastTouch = null;
        this.dragging = false;

        // Load the frame.
        this.frame = Sequence.getCurrent().getFrames().getAtPosition(frameIndex);

        // Create an index so we can quickly find any components in the frame.
        componentsById = new SparseArray<>();
        
        for (Figure f : this.frame.getStrokes()) {
            for (ControlPoint pt : f.getJoints()) {
                // Components are keyed by id. A joint with a duplicate id replaces the earlier
                // one.
                componentsById.put(pt.id, pt);
            }
        }
    }

    /**
     * Force the overlay view to redraw.
     */
    final void refresh() {
        editorView.invalidate();
    }

    /**
     * Switch the touch handler to the one of the given action mode.
     *
     * @param tool the action mode that will be used to alter components
     */
    void setActionMode(int tool) {
        // The mode is stored even for values outside 0 to 2. In that case activeHandler keeps its
        // previous handler.
        ActionModeState.currentMode = tool;

        switch (tool) {
            case 0:
                activeHandler = moveHandler;
                break;
            case 1:
                activeHandler = selectHandler;
                break;
            case 2:
                activeHandler = resizeHandler;
                break;
        }

        // Show the active mode on the toolbar.
        toolbar.setActiveActionMode(tool);
    }

    /**
     * Determine if the last mouse/touch event can be thought of as a tap.
     *
     * @param x the current x coordinate in device space
     * @param y the current y coordinate in device space
     * @return whether this event should be treated as a tap
     */
    private boolean isTap(float x, float y) {
        // A tap lasts at most 300 ms and moves at most 10 raw pixels on each axis. A move of 8 px
        // in x and 12 px in y is not a tap. downPoint must have been set by an earlier
        // ACTION_DOWN.
        return ((System.currentTimeMillis() - this.downTime) <= 300 && (Math.abs(this.downPoint.x - x) <= 10 && Math.abs(this.downPoint.y - y) <= 10));
    }

    /**
     * Show the dialog for selecting a primitive figure to add.
     */
    private void showColorDialog() {
        // The dialog is created once and reused. Its primitive figures are loaded only on that
        // first creation.
        if (this.colorDialog == null) {
            this.colorDialog = new SelectFigureDialog();
            this.colorDialog.loadFigures(CategoryFilter.Primitives);
        }

        this.colorDialog.show(getChildFragmentManager(), dialogTag);
    }

    /**
     * Show the spinner for selecting the desired tool.
     *
     * @param b the toolbar button the user pressed
     */
    private void clickActionSpinner(View b) {
        this.actionSpinner.performClick();
    }

    /**
     * Save this current frame.
     */
    public void save() {
        // While saving is set, further calls do nothing.
        if (! saving) {
            saving = true;
            toolbar.disableFrameButtons();
            getView().findViewById(R.id.saveProgressBar).setVisibility(View.VISIBLE);

            new SaveFrameTask(frame).execute();
        }
    }

    @Override
    public void onFigureSelected(long figureId) {
        // Load the selected component and add it to the frame.
        FigureTemplate.buildPart(figureId, getActivity(), this.figureSettings, frame, componentsById);
        this.refresh();
    }

    @Override
    public void onChangeActionModeClicked(View v) {
        this.clickActionSpinner(v);
    }

    @Override
    public boolean onMoveHandleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keep track of the drag state so we can move the toolbar.
                dragging = true;
                // lastTouch and downPoint are separate objects. lastTouch is updated on every
                // move, while downPoint keeps the press origin for isTap.
                lastTouch = new PointF(event.getRawX(), event.getRawY());
                downTime = System.currentTimeMillis();
                downPoint = new PointF(event.getRawX(), event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;

                if (isTap(event.getRawX(), event.getRawY())) {
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float newX = event.getRawX();
                    float newY = event.getRawY();
                    // This is the offset since the previous move event, not since the press.
                    float slopeX = newX - lastTouch.x;
                    float slopeY = newY - lastTouch.y;

                    lastTouch.x = newX;
                    lastTouch.y = newY;

                    // Get the absolute position of our toolbar view.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
                    int left = lp.leftMargin;
                    int top = lp.topMargin;

                    // The int cast drops sub-pixel offsets on every move, so a step of 0.6 px
                    // moves the toolbar 0 px.
                    lp.leftMargin = left + (int) slopeX;
                    lp.topMargin = top + (int) slopeY;

                    toolbar.setLayoutParams(lp);
                    toolbar.invalidate();
                }
                break;
        }

        // Returning true consumes ACTION_DOWN, which is what keeps the MOVE and UP events for this
        // gesture arriving here.
        return true;
    }

    @Override
    public void onAddAnimationObjectClicked(View v) {
        // Let the user pick a figure to add.
        this.showColorDialog();
        // Redraw the editor.
        this.refresh();
    }

    @Override
    public void onNextFrameClicked(View v) {
        // Both navigation buttons are hidden in onCreateView, so reaching either handler is
        // treated as an error.
        throw new RuntimeException("Next frame should not be showing in custom figure editor");
    }

    @Override
    public void onPreviousFrameClicked(View v) {
        throw new RuntimeException("Previous frame should not be showing in custom figure editor");
    }

    @Override
    public void onSaveFrameClicked(View v) {
        this.toolbar.showSaveFrameProgress();

        // Save the current frame.
        new SaveFrameTask(frame).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        // This is -1 when the argument is absent, and that value is passed to the repository as
        // is.
        int id = getArguments().getInt("CustomFigureID", -1);
        // The current sequence must be set before onCreateView, because loadFrame reads it.
        Sequence.setCurrent(GameRepositoryHolder.getInstance().getSequenceById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_frame, container, false);

        this.editorLayout = (RelativeLayout)view.findViewById(R.id.FrameEditorLayout);
        this.editorView = new SelectionOverlayView(this, getActivity());

        // The overlay is inserted at index 0, so it is drawn first and lies beneath the layout's
        // other children, including the toolbar.
        this.editorLayout.addView(this.editorView, 0);

        toolbar = (EditorToolbar)view.findViewById(R.id.EditFrameToolbar);
        toolbar.hideFrameNavigationButtons();
        toolbar.setOnInteractionListener(this);

        this.deleteArea = (ImageButton)view.findViewById(R.id.DeleteAreaView);

        // Start in the first action mode.
        setActionMode(0);

        actionSpinner = (Spinner)view.findViewById(R.id.actionModeSpinner);
        actionSpinner.setAdapter(new ActionModeAdapter());
        actionSpinner.setOnItemSelectedListener(new ActionModeSelectListener(this));

        // Load the first frame.
        loadFrame(0, false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Close the frame editor.
     *
     * @param e the event to close any frame editors
     */
    public void onEvent(AnimationFrameEvent e) {
        // Any AnimationFrameEvent finishes the hosting activity.
        getActivity().finish();
    }

}
