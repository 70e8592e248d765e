/*
 * Lets the user edit a custom figure, stored as a sequence, by working on that sequence's first
 * frame. The figure id from the arguments is looked up and made the active sequence, then its
 * first frame and anchor points are loaded. A custom surface view draws the frame and passes every
 * touch to the current ActionMode: move/snap/delete, modify, or reflect. All three modes share one
 * TouchState object, the ID-to-anchor-point map and the lazily built DrawInformation. Saving runs
 * SaveFrameTask, and a FrameSavedEvent received through EventBus closes the hosting activity.
 */
package com.mitatix.stickfighter.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.mitatix.stickfighter.R;
import com.mitatix.stickfighter.StickFighterApplication;
import com.mitatix.stickfighter.activities.ActionModeActivity;
import com.mitatix.stickfighter.activities.SelectableObjectResult;
import com.mitatix.stickfighter.adapters.ActionModeSpinnerAdapter;
import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.data.LocalDatabase;
import com.mitatix.stickfighter.dialogs.ModifyFigureDialogFragment;
import com.mitatix.stickfighter.dialogs.SelectFigureHorizontalDialogFragment;
import com.mitatix.stickfighter.events.FrameSavedEvent;
import com.mitatix.stickfighter.model.ActionMode;
import com.mitatix.stickfighter.model.AnchorConnection;
import com.mitatix.stickfighter.model.AnchorPoint;
import com.mitatix.stickfighter.model.AnimationObject;
import com.mitatix.stickfighter.model.DrawInformation;
import com.mitatix.stickfighter.model.FigureDefinition;
import com.mitatix.stickfighter.model.FigureGroup;
import com.mitatix.stickfighter.model.Frame;
import com.mitatix.stickfighter.model.SelectableObject;
import com.mitatix.stickfighter.model.Sequence;
import com.mitatix.stickfighter.model.TouchState;
import com.mitatix.stickfighter.tasks.SaveFrameTask;
import com.mitatix.stickfighter.util.DimensionUtils;
import com.mitatix.stickfighter.views.EditorToolbar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fragment that also acts as the figure picker's callback and the editor toolbar's listener, so
 * toolbar buttons and figure selection come back here.
 */
public class EditCustomFigureFragment extends Fragment implements SelectFigureHorizontalDialogFragment.OnFigureSelectedListener, EditorToolbar.OnToolbarInteractionListener
{
    //region -------------------- Fields --------------------
    public final static String EXTRA_CUSTOM_FIGURE_ID = "CustomFigureID";

    /**
     * The frame being edited, taken from position 0 of the active sequence in loadFrame; drawing,
     * hit testing, deletion and saving all use it.
     */
    private Frame mActiveFrame;
    private RelativeLayout mParentLayout;
    private FrameEditorSurface mFrameEditorSurface;
    private EditorToolbar mEditorToolbar;

    /**
     * Maximum screen distance in pixels between a touch-down and the nearest anchor point for that
     * point to be selected. It is read from a dimension resource through the application context
     * when the fragment object is constructed.
     */
    private final float SINGLE_SELECT_DISTANCE_THRESHOLD = StickFighterApplication.getContext().getResources().getDimensionPixelSize(R.dimen.select_threshold);
    /**
     * Maximum screen distance in pixels between a dragged point and a candidate target for the
     * target to be remembered as the snap destination on release.
     */
    private final float SNAP_DISTANCE_THRESHOLD = StickFighterApplication.getContext().getResources().getDimensionPixelSize(R.dimen.snap_threshold);
    private final String FRAGMENT_TAG_SELECT_FIGURE_DIALOG = "SelectFigure";
    private Spinner mActionModeSpinner;
    private SelectFigureHorizontalDialogFragment mSelectFigureDialogFragment;
    private ImageButton mTrashCanButton;

    /**
     * Last raw screen position of a toolbar drag; each ACTION_MOVE measures its delta from here
     * and then overwrites it.
     */
    private PointF PreviousToolbarTouchPoint;
    private boolean mIsMovingToolbar;

    /**
     * The mode that receives the surface's touch events; it is set only by activateActionMode to
     * one of the three listener fields below.
     */
    private ActionMode mCurrentActionMode;
    //endregion Fields

    //region -------------------- Drawing Performance Fields --------------------
    private DrawInformation mDrawInformation = null;
    //endregion Drawing Performance Fields

    //region -------------------- Touch Handling Fields --------------------
    private TouchState CurrentTouchState = new TouchState();
    /**
     * Map from anchor point ID to AnchorPoint for the active frame. It is rebuilt in loadFrame and
     * passed into select, deselect, movement, reflection and figure-adding calls so they can
     * resolve connected points by ID.
     */
    private SparseArray<AnchorPoint> mAnchorPointsMap;
    //endregion Touch Handling Fields

    //region -------------------- Private Class: Frame Editor Surface --------------------
    private class FrameEditorSurface extends View implements View.OnTouchListener
    {
        /**
         * Radius in pixels of the highlight circle drawn around the selected anchor point.
         */
        private final int mSelectedAnchorPointRadius;

        /**
         * Reads the highlight radius from resources and registers the view as its own touch
         * listener, so construction alone is enough for touches to reach the current mode.
         */
        public FrameEditorSurface(Context context)
        {
            super(context);
            Resources resources = context.getResources();
            mSelectedAnchorPointRadius = resources.getDimensionPixelSize(R.dimen.selected_circle_radius);
            InitializeTouchListeners();
        }

        private void InitializeTouchListeners()
        {
            this.setOnTouchListener(this);
        }

        /**
         * Draws the frame first and then the selection highlight, so the highlight circles appear
         * on top of the figure.
         */
        @Override
        public void draw(Canvas canvas)
        {
            super.draw(canvas);

            // DrawInformation is built on the first draw from the sequence's height/width ratio
            // and the parent layout, then reused. The touch handlers and figure adding translate
            // coordinates with this same instance.
            if(mDrawInformation == null)
            {
                mDrawInformation = new DrawInformation(Sequence.getActiveSequence().getHeightWidthRatio(), mParentLayout);
            }

            // Renders the whole active frame with the active sequence's background colour using
            // the cached drawing information.
            mActiveFrame.Draw(mDrawInformation, canvas, true, null, Sequence.getActiveSequence().getBackgroundColor(), false);

            // A selection comes only from FindClosestSelectableObject, which returns anchor
            // points, so the cast below holds for objects selected here.
            if(CurrentTouchState.CurrentlySelectedObject != null)
            {
                // The point's model coordinates are translated to screen pixels so the two circles
                // (border, then ring fill) are centred on where the point is drawn.
                AnchorPoint anchorPoint = (AnchorPoint)CurrentTouchState.CurrentlySelectedObject;
                float screenX = mDrawInformation.TranslateToScreenX(anchorPoint.GetX());
                float screenY = mDrawInformation.TranslateToScreenY(anchorPoint.GetY());

                canvas.drawCircle(screenX, screenY, mSelectedAnchorPointRadius, mDrawInformation.PAINT_CACHE.SELECTION_CIRCLE_BORDER);
                canvas.drawCircle(screenX, screenY, mSelectedAnchorPointRadius, mDrawInformation.PAINT_CACHE.SELECTION_CIRCLE_RING_FILL);
            }
        }

        /**
         * Returning true consumes the event. On Android this is what makes the view keep receiving
         * the move and up events that follow a down.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // The event goes to whichever mode is current at this moment, so switching modes in
            // the middle of a gesture sends the rest of the gesture to the new mode.
            mCurrentActionMode.DispatchTouchEvent(event);
            return true;
        }
    }
    //endregion Private Class: Frame Editor Surface

    //region -------------------- Base Overrides --------------------
    public EditCustomFigureFragment()
    {
    }

    /**
     * Factory that stores the figure id in the arguments bundle, where onCreate reads it back.
     */
    public static EditCustomFigureFragment newInstance(long customFigureId)
    {
        EditCustomFigureFragment fragment = new EditCustomFigureFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_CUSTOM_FIGURE_ID, customFigureId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers for EventBus events and makes the custom figure the active sequence before
     * onCreateView loads its frame from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Subscribes this fragment so onEvent(FrameSavedEvent) is called; the matching unregister
        // is in onDestroy.
        EventBus.getDefault().register(this);

        // Falls back to -1 when the argument is missing; that id is then passed unchanged to the
        // lookup.
        long customFigureId = this.getArguments().getLong(EXTRA_CUSTOM_FIGURE_ID, -1);

        Sequence customFigure = DataAccess.getInstance().getSequenceById(customFigureId);
        // Sets the global active sequence, which drawing, loadFrame and onCreateView all read
        // through Sequence.getActiveSequence().
        Sequence.setActiveSequence(customFigure);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates the layout shared with the frame editor; the custom surface is added into it in
        // code.
        View root = inflater.inflate(R.layout.fragment_edit_frame, container, false);

        // editor surface
        mParentLayout = (RelativeLayout) root.findViewById(R.id.FrameEditorLayout);
        // The drawing surface is created in code rather than inflated, because it is an inner
        // class that needs this fragment's fields.
        mFrameEditorSurface = new FrameEditorSurface(this.getActivity());
        // Index 0 puts the surface first among the layout's children, so it draws underneath the
        // toolbar and the delete area.
        mParentLayout.addView(mFrameEditorSurface, 0);

        // The toolbar has to be looked up before activateActionMode is called below, because that
        // method updates the toolbar's displayed mode.
        mEditorToolbar = (EditorToolbar) root.findViewById(R.id.EditFrameToolbar);
        // This editor has a single frame, so the frame navigation buttons are hidden; their click
        // handlers throw if they are ever reached.
        mEditorToolbar.hidePreviousNextButtons();
        mEditorToolbar.setOnInteractionListener(this);

        mTrashCanButton = (ImageButton) root.findViewById(R.id.DeleteAreaView);

        // Starts in mode 0, the move/snap/delete mode.
        activateActionMode(0);

        mActionModeSpinner = (Spinner) root.findViewById(R.id.actionModeSpinner);
        mActionModeSpinner.setAdapter(new ActionModeSpinnerAdapter());
        // Picking an entry switches mode by its list position (0 move, 1 modify, 2 reflect) and
        // redraws so any leftover selection highlight is refreshed.
        mActionModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                activateActionMode(position);
                invalidate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // A custom figure is edited as the first frame of its sequence.
        loadFrame(0, false);

        return root;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters from EventBus, matching the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
    //endregion Base Overrides

    private void loadFrame(int position, boolean animateChange)
    {
        // Clears any toolbar drag in progress so a stale start point is not used for the new
        // frame.
        PreviousToolbarTouchPoint = null;
        mIsMovingToolbar = false;

        // Replaces the active frame with the one at the given position in the active sequence.
        mActiveFrame = Sequence.getActiveSequence().getFrames().getAtPosition(position);
        // A fresh map is built each time so it only holds points of the frame now being edited.
        mAnchorPointsMap = new SparseArray<>();

        // reference all anchor points for easy access
        for(AnimationObject animationObject : mActiveFrame.getAnimationObjects())
        {
            for(AnchorPoint anchorPoint : animationObject.GetAnchorPoints())
            {
                // Keyed by anchor point ID; if two points share an ID, the later one replaces the
                // earlier one in the map.
                mAnchorPointsMap.put(anchorPoint.ID, anchorPoint);
            }
        }
    }

    /**
     * Linear scan over every selectable anchor point in the frame, comparing screen-space distance
     * to the touch. It returns null when the frame has no selectable points, otherwise the nearest
     * one with its screen position and distance. Callers apply the selection threshold themselves.
     */
    private SelectableObjectResult FindClosestSelectableObject(float screenX, float screenY)
    {
        ArrayList<AnimationObject> animationObjects = mActiveFrame.getAnimationObjects();

        SelectableObjectResult closestResult = null;

        for(AnimationObject animationObject : animationObjects)
        {
            for(AnchorPoint anchorPoint : animationObject.GetAnchorPoints())
            {
                if(anchorPoint.GetIsSelectable())
                {
                    float candidateX = mDrawInformation.TranslateToScreenX(anchorPoint.GetX());
                    float candidateY = mDrawInformation.TranslateToScreenY(anchorPoint.GetY());

                    float deltaX = candidateX - screenX;
                    float deltaY = candidateY - screenY;

                    // Euclidean distance in screen pixels. Example: touch at (100,100) and a point
                    // drawn at (103,104) gives sqrt(9+16) = 5.
                    float linearDistance = (float) Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));

                    // The comparison is strict, so when two points are equally close the first one
                    // met in iteration order is kept.
                    if(closestResult == null || linearDistance < closestResult.LinearDistance)
                    {
                        closestResult = new SelectableObjectResult(anchorPoint, candidateX, candidateY, linearDistance);
                    }
                }
            }
        }
        return closestResult;
    }

    private void showActionModeSelector(View v)
    {
        // Opens the spinner's dropdown from code, so the toolbar button behaves as if the spinner
        // itself had been tapped.
        mActionModeSpinner.performClick();
    }

    private void invalidate()
    {
        mFrameEditorSurface.invalidate();
    }

    /**
     * Maps a spinner position to its ActionMode: 0 move, 1 modify, 2 reflect. Any other value
     * leaves mCurrentActionMode unchanged, but the static mode index and the toolbar are still
     * updated to that value.
     */
    private void activateActionMode(int actionMode)
    {
        // The mode index is stored in a static field on ActionModeActivity, which other code can
        // read without a reference to this fragment.
        ActionModeActivity.ActiveActionMode = actionMode;
        switch(actionMode)
        {
            case 0:
                mCurrentActionMode = MoveOnTouchListener;
                break;
            case 1:
                mCurrentActionMode = ModifyOnTouchListener;
                break;
            case 2:
                mCurrentActionMode = ReflectOnTouchListener;
                break;
        }

        // Keeps the toolbar's mode indicator in step with the mode just chosen.
        mEditorToolbar.setActiveActionMode(actionMode);
    }

    //region -------------------- Modify On Touch Listener --------------------
    private ActionMode ModifyOnTouchListener = new ActionMode()
    {
        // The same selection logic as the other modes: all three touch points start at the down
        // position, and the nearest point is selected only if it lies within the select threshold.
        @Override
        protected void HandleTouchDownEvent(float screenX, float screenY)
        {
            // retrieve the selectable object that was pressed, if one is, and update the state
            CurrentTouchState.TouchDownPoint = new PointF(screenX, screenY);
            CurrentTouchState.LastTouchPoint = new PointF(screenX, screenY);
            CurrentTouchState.CurrentTouchPoint = new PointF(screenX, screenY);

            SelectableObjectResult result = FindClosestSelectableObject(screenX, screenY);
            // A touch that has no point within the threshold clears the selection, so up and move
            // events then do nothing.
            if(result != null && result.LinearDistance < SINGLE_SELECT_DISTANCE_THRESHOLD)
            {
                CurrentTouchState.CurrentlySelectedObject = result.SelectableObject;
            }
            else
            {
                CurrentTouchState.CurrentlySelectedObject = null;
            }
        }

        // Records the previous and new touch positions so DoMovementAction receives the delta of
        // this single move step.
        @Override
        protected void HandleTouchMoveEvent(float screenX, float screenY)
        {
            CurrentTouchState.LastTouchPoint = CurrentTouchState.CurrentTouchPoint;
            CurrentTouchState.CurrentTouchPoint = new PointF(screenX, screenY);

            // only points of type 4 or 8 are dragged in this mode
            if(CurrentTouchState.CurrentlySelectedObject != null &&
                    (((AnchorPoint)CurrentTouchState.CurrentlySelectedObject).GetAnchorPointType() == 4 ||
                    ((AnchorPoint) CurrentTouchState.CurrentlySelectedObject).GetAnchorPointType() == 8))
            {
                // Deselect is called before every movement step, so any temporary selection state
                // is undone before the point is moved.
                CurrentTouchState.CurrentlySelectedObject.Deselect(mAnchorPointsMap);

                // Only anchor point types 4 and 8 are moved in this mode; other types stay where
                // they are while the finger moves.
                CurrentTouchState.CurrentlySelectedObject.DoMovementAction(CurrentTouchState.LastTouchPoint, CurrentTouchState.CurrentTouchPoint, mDrawInformation, mAnchorPointsMap);
                invalidate();
            }
        }

        // On release, a type-2 point opens the modification dialog after a short tap, a type-4 or
        // type-8 point gets one last movement step to the release position, and then the selection
        // is cleared.
        @Override
        protected void HandleTouchUpEvent(float screenX, float screenY)
        {
            if(CurrentTouchState.CurrentlySelectedObject != null)
            {
                // a short tap opens the modification popup
                if(((AnchorPoint) CurrentTouchState.CurrentlySelectedObject).GetAnchorPointType() == 2)
                {
                    // Manhattan distance between down and up. Example: down at (100,100) and up at
                    // (106,103) gives 6 + 3 = 9 pixels, which is compared with the pixel value of
                    // 10 dp.
                    float touchDistance = Math.abs(screenX - CurrentTouchState.TouchDownPoint.x) + Math.abs(screenY - CurrentTouchState.TouchDownPoint.y);
                    // The tap tolerance is given in dp and converted to pixels, so it covers the
                    // same physical distance on screens of any density.
                    float threshold = DimensionUtils.convertDpToPixels(10);
                    if(touchDistance > threshold ||
                            ((AnchorPoint) CurrentTouchState.CurrentlySelectedObject).GetAnchorPointType() != 2)
                    {
                        // Returning here skips the reset below, so the point stays selected and
                        // highlighted until the next touch-down replaces the selection.
                        return;
                    }
                    // Opens the dialog for the animation objects connected to the tapped point.
                    ShowModificationPopup(CurrentTouchState.CurrentlySelectedObject);
                }
                else if(((AnchorPoint) CurrentTouchState.CurrentlySelectedObject).GetAnchorPointType() == 4 ||
                        ((AnchorPoint) CurrentTouchState.CurrentlySelectedObject).GetAnchorPointType() == 8)
                {
                    // Applies the movement from the last move event to the exact release position,
                    // so the point ends under the finger even if no move event reported that final
                    // position.
                    CurrentTouchState.LastTouchPoint = CurrentTouchState.CurrentTouchPoint;
                    CurrentTouchState.CurrentTouchPoint = new PointF(screenX, screenY);
                    CurrentTouchState.CurrentlySelectedObject.DoMovementAction(CurrentTouchState.LastTouchPoint,
                            CurrentTouchState.CurrentTouchPoint, mDrawInformation,
                            mAnchorPointsMap);
                    invalidate();
                }

                // reset temporary changes
                if(CurrentTouchState.CurrentlySelectedObject != null)
                {
                    // Undoes any temporary selection state and clears the selection; draw then
                    // stops showing the highlight.
                    CurrentTouchState.CurrentlySelectedObject.Deselect(mAnchorPointsMap);
                }

                CurrentTouchState.CurrentlySelectedObject = null;
                invalidate();
            }
        }

        // Gathers every animation object connected to the tapped point and hands them to
        // ModifyFigureDialogFragment, so a change made in the dialog applies to the whole
        // connected figure.
        private void ShowModificationPopup(SelectableObject selectableObject)
        {
            AnchorPoint anchorPoint = (AnchorPoint) selectableObject;
            ArrayList<AnimationObject> animationObjects = anchorPoint.GetAllConnectedAnimationObjects(mAnchorPointsMap);

            ModifyFigureDialogFragment dialogFragment = new ModifyFigureDialogFragment();
            dialogFragment.setAnimationObjects(animationObjects);
            // The dialog's starting colour is taken from the first connected object, so the list
            // must contain at least one entry.
            dialogFragment.setOriginalColor(animationObjects.get(0).GetArgbColor());

            // Shown through the child fragment manager so the dialog belongs to this fragment.
            dialogFragment.show(getChildFragmentManager(), null);
        }
    };
    //endregion Modify On Touch Listener

    //region -------------------- Move On Touch Listener --------------------
    private ActionMode MoveOnTouchListener = new ActionMode()
    {
        // Selects the nearest point within the select threshold, exactly as the other modes do.
        @Override
        public void HandleTouchDownEvent(float screenX, float screenY)
        {
            // retrieve the selectable object that was pressed, if one is, and update the state
            CurrentTouchState.TouchDownPoint = new PointF(screenX, screenY);
            CurrentTouchState.LastTouchPoint = new PointF(screenX, screenY);
            CurrentTouchState.CurrentTouchPoint = new PointF(screenX, screenY);

            SelectableObjectResult result = FindClosestSelectableObject(screenX, screenY);
            if(result != null && result.LinearDistance < SINGLE_SELECT_DISTANCE_THRESHOLD)
            {
                CurrentTouchState.CurrentlySelectedObject = result.SelectableObject;
            }
            else
            {
                CurrentTouchState.CurrentlySelectedObject = null;
            }
        }

        // While a point is dragged, it is either marked for deletion (when it is over the delete
        // area) or checked for a nearby snap target, and in both cases it is moved by this step's
        // delta.
        @Override
        public void HandleTouchMoveEvent(float screenX, float screenY)
        {
            CurrentTouchState.LastTouchPoint = CurrentTouchState.CurrentTouchPoint;
            CurrentTouchState.CurrentTouchPoint = new PointF(screenX, screenY);

            // dragging a selectable object
            if(CurrentTouchState.CurrentlySelectedObject != null)
            {
                AnchorPoint anchorPoint = (AnchorPoint) CurrentTouchState.CurrentlySelectedObject;

                // Both conditions must hold: the object reports itself as a delete candidate and
                // its drawn position lies inside the delete area.
                if(CurrentTouchState.CurrentlySelectedObject.IsDeleteCandidate() && ObjectDraggedIntoDeleteView(anchorPoint))
                {
                    // Calls Select rather than Deselect while the point is over the delete area;
                    // the deselect call in the touch-up handler undoes it.
                    CurrentTouchState.CurrentlySelectedObject.Select(mAnchorPointsMap);

                    CurrentTouchState.CurrentlySelectedObject.DoMovementAction(CurrentTouchState.LastTouchPoint,
                            CurrentTouchState.CurrentTouchPoint, mDrawInformation,
                            mAnchorPointsMap);
                    invalidate();
                }
                else
                {
                    // check for any anchor points to snap to
                    float anchorPointX = mDrawInformation.TranslateToScreenX(anchorPoint.GetX());
                    float anchorPointY = mDrawInformation.TranslateToScreenY(anchorPoint.GetY());

                    // The point is deselected before the snap search and before it is moved,
                    // matching the per-step order used in modify mode.
                    CurrentTouchState.CurrentlySelectedObject.Deselect(mAnchorPointsMap);

                    // The snap search uses the point's screen position from before this step's
                    // movement, so the target is chosen from where the point was, not where it is
                    // about to go.
                    SelectableObjectResult result = FindPotentialSnapObject(anchorPoint, anchorPointX, anchorPointY);
                    if(result != null && result.LinearDistance < SNAP_DISTANCE_THRESHOLD)
                    {
                        CurrentTouchState.PotentialSnapObject = result.SelectableObject;
                    }
                    else
                    {
                        CurrentTouchState.PotentialSnapObject = null;
                    }

                    CurrentTouchState.CurrentlySelectedObject.DoMovementAction(CurrentTouchState.LastTouchPoint,
                            CurrentTouchState.CurrentTouchPoint, mDrawInformation,
                            mAnchorPointsMap);
                    invalidate();
                }
            }
        }

        // Reads the delete area's left and top from the view hierarchy on each call, so this works
        // wherever the layout has placed that view.
        private boolean ObjectDraggedIntoDeleteView(AnchorPoint anchorPoint)
        {
            ImageView trashCan = (ImageView) getView().findViewById(R.id.DeleteAreaView);
            // Only the left and top edges are tested: a point anywhere right of and below the
            // area's top-left corner counts as inside.
            return mDrawInformation.TranslateToScreenX(anchorPoint.GetX()) > trashCan.getLeft() &&
                    mDrawInformation.TranslateToScreenY(anchorPoint.GetY()) > trashCan.getTop();
        }

        // On release, a type-2 point dropped on the delete area removes its whole connected
        // figure; otherwise a remembered snap target is joined. Touch state is reset in every
        // case.
        @Override
        public void HandleTouchUpEvent(float screenX, float screenY)
        {
            if(CurrentTouchState.CurrentlySelectedObject != null)
            {
                // Undoes the Select or Deselect state from the last move before the point is
                // deleted or snapped.
                CurrentTouchState.CurrentlySelectedObject.Deselect(mAnchorPointsMap);

                AnchorPoint anchorPoint = (AnchorPoint) CurrentTouchState.CurrentlySelectedObject;

                // Deletion happens only for type-2 points. Other types dropped on the delete area
                // fall through to the snap check.
                if(anchorPoint.GetAnchorPointType() == 2 && ObjectDraggedIntoDeleteView(anchorPoint))
                {
                    // Every animation object connected to the dragged point is removed, not just
                    // the object that owns it.
                    ArrayList<AnimationObject> animationObjectsToDelete = anchorPoint.GetAllConnectedAnimationObjects();
                    LocalDatabase db = DataAccess.getInstance();
                    try
                    {
                        // The anchor point deletions for all objects are grouped into one database
                        // transaction.
                        db.beginTransaction();
                        for(AnimationObject animationObject : animationObjectsToDelete)
                        {
                            db.deleteAnchorPoints(mActiveFrame, animationObject);
                            mActiveFrame.getAnimationObjects().remove(animationObject);
                        }
                        // Commit happens only after every object has been deleted and removed from
                        // the frame; if an exception is thrown first, this line is skipped.
                        db.commitTransaction();
                    }
                    finally
                    {
                        // The transaction is finished in finally, so it is also ended when a
                        // delete throws before the commit.
                        db.finishTransaction();
                    }
                }

                else if(CurrentTouchState.PotentialSnapObject != null)
                {
                    // Any other released point with a snap target recorded during the drag is
                    // joined to that target.
                    AnchorPoint destinationAnchorPoint = (AnchorPoint) CurrentTouchState.PotentialSnapObject;
                    SnapTogether(anchorPoint, destinationAnchorPoint);
                }
            }

            // Clears the selection and snap target for every release, including releases that
            // started with nothing selected.
            CurrentTouchState.CurrentlySelectedObject = null;
            CurrentTouchState.PotentialSnapObject = null;
            invalidate();
        }

        // Joins one point onto another. The dragged point and every point concurrent with it move
        // to the target's position, the connection is stored, cached helper values on the affected
        // points are cleared, and anchor point flags are adjusted and saved.
        private void SnapTogether(AnchorPoint pointFrom, AnchorPoint pointTo)
        {
            // move all points concurrent with pointFrom onto pointTo
            ArrayList<AnchorPoint> allShellPoints = new ArrayList<>();
            // Fills the list with the points concurrent with pointFrom, resolved through the ID
            // map.
            pointFrom.GetConcurrentAnchorPoints(allShellPoints, mAnchorPointsMap);
            for(AnchorPoint shellPoint : allShellPoints)
            {
                // Every collected point takes the target's exact coordinates, so the joined points
                // coincide.
                shellPoint.SetPosition(pointTo.GetX(), pointTo.GetY());
            }

            // create the new connection
            LocalDatabase db = DataAccess.getInstance();
            // Stores the new connection between the two points in the database.
            db.createNewAnchorConnections(pointFrom, pointTo);

            // clear cached helper values
            pointFrom.HelperValues = null;
            // HelperValues are cleared on both points and, below, on every point of the objects
            // connected to pointTo. This makes any values cached from their old positions be
            // recomputed.
            pointTo.HelperValues = null;

            // Iterates the objects connected to pointTo after the new connection has been created.
            ArrayList<AnimationObject> animationObjects = pointTo.GetAllConnectedAnimationObjects(mAnchorPointsMap);
            for(AnimationObject animationObject : animationObjects)
            {
                Iterator<AnchorPoint> anchorPointIterator = animationObject.GetAnchorPoints().iterator();
                while(anchorPointIterator.hasNext())
                {
                    anchorPointIterator.next().HelperValues = null;
                }
            }

            // update the anchor point type flags
            if(pointFrom.GetAnchorPointType() == 2)
            {
                // For a type-2 source, the flags drop by 2 and rise by 8. The unconditional
                // subtraction of 1 further down then gives a net change of +5, for example 3
                // becomes 8.
                pointFrom.Flags -= 2;
                pointFrom.Flags += 8;
                db.updateAnchorPointFlags(pointFrom.ID, pointFrom.Flags);
            }
            else
            {
                // The first type-2 point (other than pointFrom) found across pointFrom's connected
                // objects goes into the first variable, and the second such point into the other.
                AnchorPoint theOnlyTranslationPoint = null;
                AnchorPoint firstTranslationPointFound = null;
                // Iterates the objects connected to pointFrom after the snap; helper values of all
                // their points are cleared along the way.
                ArrayList<AnimationObject> allPointFromAnimationObjects = pointFrom.GetAllConnectedAnimationObjects(mAnchorPointsMap);
                for(AnimationObject animationObject : allPointFromAnimationObjects)
                {
                    for(AnchorPoint animationObjectPoint : animationObject.GetAnchorPoints())
                    {
                        // reset calculation values
                        animationObjectPoint.HelperValues = null;

                        // collect up to two other points of type 2
                        if(theOnlyTranslationPoint == null
                                && animationObjectPoint.GetAnchorPointType() == 2
                                && animationObjectPoint != pointFrom)
                        {
                            // First type-2 point found.
                            theOnlyTranslationPoint = animationObjectPoint;
                        }
                        else if(firstTranslationPointFound == null
                                && animationObjectPoint.GetAnchorPointType() == 2
                                && animationObjectPoint != pointFrom)
                        {
                            // Second type-2 point found. If it stays null, at most one exists and
                            // no flags are changed in this branch.
                            firstTranslationPointFound = animationObjectPoint;
                        }
                    }
                }

                // True when fewer than two other type-2 points were found. In that case
                // theOnlyTranslationPoint may be null, and this flag keeps the code below from
                // reading it.
                boolean isOnlyTranslationPoint = firstTranslationPointFound == null;
                if(!isOnlyTranslationPoint)
                {
                    // change animation point type
                    if(theOnlyTranslationPoint.GetX() == firstTranslationPointFound.GetX() && theOnlyTranslationPoint.GetY() == firstTranslationPointFound.GetY())
                    {
                        // When the two found points share coordinates, the first one changes by -2
                        // + 8 - 1 = +5; otherwise it changes by -2 + 8 = +6. The new value is
                        // saved in both cases.
                        theOnlyTranslationPoint.Flags -= 2;
                        theOnlyTranslationPoint.Flags += 8;
                        theOnlyTranslationPoint.Flags -= 1;
                        db.updateAnchorPointFlags(theOnlyTranslationPoint.ID, theOnlyTranslationPoint.Flags);
                    }
                    else
                    {
                        // Different coordinates: the first found point changes by +6 and is saved.
                        theOnlyTranslationPoint.Flags -= 2;
                        theOnlyTranslationPoint.Flags += 8;
                        db.updateAnchorPointFlags(theOnlyTranslationPoint.ID, theOnlyTranslationPoint.Flags);
                    }
                }
            }

            // The source point's flags always drop by 1 at the end of a snap, whichever branch ran
            // above, and the result is saved.
            pointFrom.Flags -= 1;
            db.updateAnchorPointFlags(pointFrom.ID, pointFrom.Flags);

            invalidate();
        }

        // Checks the connection lists in both directions, because a connection may be stored on
        // either point.
        private boolean IsAlreadyAttached(AnchorPoint anchorPoint1, AnchorPoint anchorPoint2)
        {
            ArrayList<AnchorConnection> connections;

            // Looks for anchorPoint2's ID among anchorPoint1's connections.
            connections = anchorPoint1.GetAnchorConnections();
            for(int i = 0; i < connections.size(); i++)
            {
                if(connections.get(i).ConnectedAnchorPointId == anchorPoint2.ID)
                {
                    return true;
                }
            }

            // Then looks for anchorPoint1's ID among anchorPoint2's connections.
            connections = anchorPoint2.GetAnchorConnections();
            for(int i = 0; i < connections.size(); i++)
            {
                if(connections.get(i).ConnectedAnchorPointId == anchorPoint1.ID)
                {
                    return true;
                }
            }

            return false;
        }

        // find a potential object to snap and attach to nearby
        private SelectableObjectResult FindPotentialSnapObject(AnchorPoint selectedAnchorPoint, float screenX, float screenY)
        {
            // A point with index 1 on an animation object of type 3 never snaps: for it the search
            // returns null at once, and the filter below also keeps such points from being
            // targets.
            boolean cannotRelocate = selectedAnchorPoint.GetParentAnimationObject().AnimationObjectTypeId == 3 && selectedAnchorPoint.IndexNumber == 1;

            if(cannotRelocate)
            {
                return null;
            }

            ArrayList<AnimationObject> animationObjects = mActiveFrame.getAnimationObjects();
            SelectableObjectResult closestResult = null;

            for(AnimationObject animationObject : animationObjects)
            {
                for(AnchorPoint anchorPoint : animationObject.GetAnchorPoints())
                {
                    // A target must be selectable, be a different point, belong to a different
                    // animation object, not already be connected to the dragged point, and not be
                    // index 1 of a type-3 object.
                    if(anchorPoint.GetIsSelectable()
                            && !anchorPoint.equals(selectedAnchorPoint)
                            && !anchorPoint.GetParentAnimationObject().equals(selectedAnchorPoint.GetParentAnimationObject())
                            && !IsAlreadyAttached(anchorPoint, selectedAnchorPoint)
                            && !(anchorPoint.GetParentAnimationObject().AnimationObjectTypeId == 3 && anchorPoint.IndexNumber == 1)
                            )
                    {
                        float candidateX = mDrawInformation.TranslateToScreenX(anchorPoint.GetX());
                        float candidateY = mDrawInformation.TranslateToScreenY(anchorPoint.GetY());

                        float deltaX = candidateX - screenX;
                        float deltaY = candidateY - screenY;

                        // Same Euclidean screen distance as in FindClosestSelectableObject,
                        // measured from the dragged point's drawn position instead of from the
                        // finger.
                        float linearDistance = (float) Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));

                        if(closestResult == null || linearDistance < closestResult.LinearDistance)
                        {
                            closestResult = new SelectableObjectResult(anchorPoint, candidateX, candidateY, linearDistance);
                        }
                    }
                }
            }

            // Returns the nearest allowed target or null. The caller keeps the result only if it
            // lies within the snap threshold.
            return closestResult;
        }
    };
    //endregion Move On Touch Listener

    //region -------------------- Reflect On Touch --------------------
    private ActionMode ReflectOnTouchListener = new ActionMode()
    {
        // Selects the nearest point within the select threshold, exactly as the other modes do.
        @Override
        protected void HandleTouchDownEvent(float screenX, float screenY)
        {
            // retrieve the selectable object that was pressed, if one is, and update the state
            CurrentTouchState.TouchDownPoint = new PointF(screenX, screenY);
            CurrentTouchState.LastTouchPoint = new PointF(screenX, screenY);
            CurrentTouchState.CurrentTouchPoint = new PointF(screenX, screenY);

            SelectableObjectResult result = FindClosestSelectableObject(screenX, screenY);
            if(result != null && result.LinearDistance < SINGLE_SELECT_DISTANCE_THRESHOLD)
            {
                CurrentTouchState.CurrentlySelectedObject = result.SelectableObject;
            }
            else
            {
                CurrentTouchState.CurrentlySelectedObject = null;
            }
        }

        // Reflect mode ignores movement, so the last and current touch points stay at the down
        // position until release.
        @Override
        protected void HandleTouchMoveEvent(float screenX, float screenY)
        {
        }

        // Reflects only on a short tap of a type-2 point. In any other case the handler changes
        // nothing, so the selection stays set until the next touch-down.
        @Override
        protected void HandleTouchUpEvent(float screenX, float screenY)
        {
            if(CurrentTouchState.CurrentlySelectedObject != null)
            {
                // only reflect on a short tap
                float touchDistance = Math.abs(screenX - CurrentTouchState.TouchDownPoint.x) + Math.abs(screenY - CurrentTouchState.TouchDownPoint.y);
                // Manhattan distance of at most 20 raw pixels; unlike modify mode this tolerance
                // is not converted from dp. Example: a 12-pixel horizontal slip plus a 5-pixel
                // vertical slip gives 17, which counts as a tap.
                if(touchDistance <= 20
                        && ((AnchorPoint) CurrentTouchState.CurrentlySelectedObject).GetAnchorPointType() == 2)
                {
                    // Applies the reflection to the tapped point; DoReflectionAction receives the
                    // ID map so it can reach connected points.
                    Reflect(CurrentTouchState.CurrentlySelectedObject);

                    if(CurrentTouchState.CurrentlySelectedObject != null)
                    {
                        CurrentTouchState.CurrentlySelectedObject.Deselect(mAnchorPointsMap);
                    }

                    // Clears the selection after a reflection so the highlight disappears on the
                    // redraw.
                    CurrentTouchState.CurrentlySelectedObject = null;
                    invalidate();
                }
            }
        }

        // Because move events are ignored in this mode, the last and current touch points passed
        // here both equal the touch-down position.
        private void Reflect(SelectableObject selectedObject)
        {
            // Passes the touch points, drawing information and ID map to the object's own
            // reflection logic.
            selectedObject.DoReflectionAction(CurrentTouchState.LastTouchPoint, CurrentTouchState.CurrentTouchPoint, mDrawInformation, mAnchorPointsMap);
            invalidate();
        }
    };
    //endregion Reflect On Touch

    //region -------------------- Save Logic --------------------
    private boolean mIsSaving = false;

    /**
     * Back press saves instead of leaving at once: the toolbar is disabled, a progress bar is
     * shown, and the activity closes when FrameSavedEvent arrives.
     */
    public void onBackPressed()
    {
        // The flag is set on the first press and never cleared, so further back presses start no
        // second save.
        if(!mIsSaving)
        {
            mIsSaving = true;
            mEditorToolbar.disableAllViews();
            getView().findViewById(R.id.saveProgressBar).setVisibility(View.VISIBLE);
            // The save runs in SaveFrameTask, off this method's call path.
            new SaveFrameTask(mActiveFrame).execute();
        }
    }

    /**
     * EventBus calls this by name for every posted FrameSavedEvent while the fragment is
     * registered. It finishes the activity whichever action started the save.
     */
    public void onEvent(FrameSavedEvent event)
    {
        getActivity().finish();
    }
    //endregion Save Logic

    //region -------------------- Show Dialogs --------------------
    private void showFigureSelector()
    {
        // The dialog is created once and reused on later opens.
        if(mSelectFigureDialogFragment == null)
        {
            mSelectFigureDialogFragment = new SelectFigureHorizontalDialogFragment();
            // The picker is limited to the primitive figure group.
            mSelectFigureDialogFragment.setCategories(FigureGroup.Primitives);
        }
        // Shown with a fixed tag through the child fragment manager.
        mSelectFigureDialogFragment.show(this.getChildFragmentManager(), FRAGMENT_TAG_SELECT_FIGURE_DIALOG);
    }
    //endregion Show Dialogs

    //region -------------------- Event Overrides --------------------
    @Override
    public void onFigureSelected(long figureDefinitionId)
    {
        // Adds the chosen figure definition to the active frame. The ID map and drawing
        // information are passed so the new points can be registered and placed.
        FigureDefinition.AddFigure(figureDefinitionId, this.getActivity(), mDrawInformation, mActiveFrame, mAnchorPointsMap);
        invalidate();
    }

    @Override
    public void onChangeActionModeButtonClicked(View v)
    {
        showActionModeSelector(v);
    }

    @Override
    public void onAddFigureButtonClicked(View v)
    {
        // Opens the figure picker. The figure itself is added later, in onFigureSelected.
        showFigureSelector();
        invalidate();
    }

    @Override
    public void onNextFrameButtonClicked(View v)
    {
        // These buttons are hidden in onCreateView, so reaching either handler throws.
        throw new RuntimeException("Next frame should not be showing in custom figure editor");
    }

    @Override
    public void onPreviousFrameButtonClicked(View v)
    {
        throw new RuntimeException("Previous frame should not be showing in custom figure editor");
    }

    @Override
    public void onSaveFrameButtonClicked(View v)
    {
        // Unlike back press, this save shows the button's own progress indicator and does not
        // check mIsSaving.
        mEditorToolbar.showSaveFrameButtonProgressIndicator();
        new SaveFrameTask(mActiveFrame).execute();
    }

    /**
     * Raw screen position and time of the last toolbar touch-down, used to tell a short tap from a
     * drag.
     */
    private PointF mLastToolbarTouchDownPoint;
    private long mLastToolbarTouchDownTime = 0;

    /**
     * Drags the toolbar by adding each move's raw finger delta to its layout margins. Returning
     * true keeps the move and up events coming after the down.
     */
    @Override
    public boolean onMoveToolbarButtonTouched(MotionEvent event)
    {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mIsMovingToolbar = true;
                // Raw screen coordinates are used so the toolbar moving under the finger does not
                // shift the reference point.
                PreviousToolbarTouchPoint = new PointF(event.getRawX(), event.getRawY());

                // Records the time and place of the press for the click test on release.
                mLastToolbarTouchDownTime = System.currentTimeMillis();
                mLastToolbarTouchDownPoint = new PointF(event.getRawX(), event.getRawY());
                break;

            case MotionEvent.ACTION_UP:
                mIsMovingToolbar = false;

                // Release within 300 ms and within 10 pixels on each axis of the press counts as a
                // click.
                if(isEditorToolbarClick(event.getRawX(), event.getRawY()))
                {
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves are applied only after a down on this button has set the moving flag.
                if(mIsMovingToolbar)
                {
                    float newX = event.getRawX();
                    float newY = event.getRawY();

                    // Delta from the previous event, not from the press, so each move shifts the
                    // toolbar only by the new distance.
                    float deltaX = newX - PreviousToolbarTouchPoint.x;
                    float deltaY = newY - PreviousToolbarTouchPoint.y;

                    PreviousToolbarTouchPoint.x = newX;
                    PreviousToolbarTouchPoint.y = newY;

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEditorToolbar.getLayoutParams();
                    // Example: previous (200,300) and new (215,290) add 15 to the left margin and
                    // -10 to the top margin. Casting to int drops the fractional part of each
                    // delta.
                    params.leftMargin += (int) deltaX;
                    params.topMargin += (int) deltaY;
                    mEditorToolbar.setLayoutParams(params);
                    mEditorToolbar.invalidate();
                }
                break;
        }

        // All actions on this button are reported as handled.
        return true;
    }

    /**
     * Returns true only when the release comes at most 300 ms after the last toolbar touch-down
     * and lies within 10 pixels of it on each axis.
     */
    private boolean isEditorToolbarClick(float x, float y)
    {
        // Example: press at t=1000 ms and release at t=1250 ms passes the time check; a release at
        // t=1400 ms returns false.
        if(System.currentTimeMillis() - mLastToolbarTouchDownTime <= 300)
        {
            float differenceX = Math.abs(mLastToolbarTouchDownPoint.x - x);
            float differenceY = Math.abs(mLastToolbarTouchDownPoint.y - y);

            // Each axis is checked on its own: a drift of 8 pixels in x and 9 in y is still a
            // click, while 11 pixels in either axis is not.
            if(differenceX > 10 || differenceY > 10)
            {
                return false;
            }

            return true;
        }

        return false;
    }

    //endregion Event Overrides
}
