/*
 * Lets the user edit one frame of the active sequence. A custom view draws the frame, and every
 * touch on it goes to the current ActionMode (move, modify or reflect), which the toolbar spinner
 * selects. The three modes share the fragment's touch state, the active frame and its
 * ID-to-anchor-point map. Toolbar callbacks start background save, next-frame and previous-frame
 * tasks and lock the toolbar. The results arrive as EventBus events, which reload the frame and
 * animate the change through two cached bitmap snapshots. DrawInformation is created lazily on the
 * first draw, and the coordinate translation in every mode relies on it.
 */
package com.mitatix.stickfighter.fragments;

import android.content.Context;
import android.graphics.Bitmap;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.mitatix.stickfighter.R;
import com.mitatix.stickfighter.StickFighterApplication;
import com.mitatix.stickfighter.activities.ActionModeActivity;
import com.mitatix.stickfighter.activities.SelectableObjectResult;
import com.mitatix.stickfighter.ad.InterstitialAdHelper;
import com.mitatix.stickfighter.adapters.ActionModeSpinnerAdapter;
import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.data.LocalDatabase;
import com.mitatix.stickfighter.dialogs.ModifyFigureDialogFragment;
import com.mitatix.stickfighter.dialogs.SelectFigureHorizontalDialogFragment;
import com.mitatix.stickfighter.events.FrameSavedEvent;
import com.mitatix.stickfighter.events.NextFrameEvent;
import com.mitatix.stickfighter.events.PreviousFrameEvent;
import com.mitatix.stickfighter.model.ActionMode;
import com.mitatix.stickfighter.model.AnchorPoint;
import com.mitatix.stickfighter.model.AnimationObject;
import com.mitatix.stickfighter.model.DrawInformation;
import com.mitatix.stickfighter.model.FigureDefinition;
import com.mitatix.stickfighter.model.FigureGroup;
import com.mitatix.stickfighter.model.Frame;
import com.mitatix.stickfighter.model.SelectableObject;
import com.mitatix.stickfighter.model.Sequence;
import com.mitatix.stickfighter.model.TouchState;
import com.mitatix.stickfighter.tasks.NextFrameTask;
import com.mitatix.stickfighter.tasks.PreviousFrameTask;
import com.mitatix.stickfighter.tasks.SaveFrameTask;
import com.mitatix.stickfighter.util.DimensionUtils;
import com.mitatix.stickfighter.views.EditorToolbar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/** Fragment for editing a single frame of the active sequence. This fragment contains:
 * 1)  A View implementation that paints the Frame
 * 1a) The draws that need to happen upon that View on every draw call
 * 2)  The logic to process all of the touch screen inputs
 * 3)  The logic to handle all of the Toolbar Items
 */
public class EditFrameFragment
	extends Fragment
	implements SelectFigureHorizontalDialogFragment.OnFigureSelectedListener, EditorToolbar.OnToolbarInteractionListener {

	/**
	 * Tag under which the figure picker dialog is shown in the child fragment manager.
	 */
	private final String 								FRAGMENT_TAG_SELECT_FIGURE_DIALOG = "SelectFigure";

	/**
	 * Argument key for the frame to open first. It is read only when there is no saved state, and
	 * defaults to -1 if absent.
	 */
	public static final String							EXTRA_INITIAL_FRAME_POSITION = "Position";
	/**
	 * Saved-state key holding the active frame's position. On recreation it takes precedence over
	 * the initial-position argument.
	 */
	public static final String							STATE_CURRENT_FRAME_POSITION = "CurrentPosition";

	//This is the factor that determines how close a user has to be to a point, relative to screen pixels.
	//Value is the linear distance from the node that would be considered close enough to be "touching" it
	private final float                                 SINGLE_SELECT_DISTANCE_THRESHOLD = StickFighterApplication.getContext().getResources().getDimensionPixelSize(R.dimen.select_threshold);

	/**
	 * Built in FrameEditorSurface.draw from the sequence's height/width ratio and the parent
	 * layout. It converts model coordinates to screen pixels for drawing, hit-testing and
	 * movement.
	 */
	private DrawInformation                             mDrawInformation = null;
	/**
	 * Raw screen point of the last toolbar drag step. Each ACTION_MOVE adds the offset from this
	 * point to the toolbar margins and then overwrites it. loadFrame clears it.
	 */
	private PointF										PreviousToolbarTouchPoint;
	private boolean										mIsMovingToolbar = false;

	/**
	 * Snapshot bitmaps for the frame-change animation. Both are allocated once, at the first frame
	 * change, sized to the bottom image view in RGB_565.
	 */
	private Bitmap mBottomCacheBitmap;
	private ImageView mBottomCacheImageView;
	private View mBottomCacheContainer;

	/**
	 * Frame being edited. loadFrame replaces it, and its position drives saved state,
	 * previous/next navigation and the previous-frame button.
	 */
	private Frame                                       mActiveFrame;
	private Bitmap mTopCacheBitmap;
	private ImageView mTopCacheImageView;
	private View mTopCacheContainer;
	/**
	 * Carries the touch-down, last and current points and the selected object from one event of a
	 * gesture to the next. All three action modes share it.
	 */
	private TouchState                                  CurrentTouchState = new TouchState();
	/**
	 * Anchor points of the active frame keyed by ID, rebuilt on every loadFrame. It is passed to
	 * select, deselect, movement and reflection calls so that connected points can be found.
	 */
	private SparseArray<AnchorPoint>                    mAnchorPointsMap;

	/**
	 * Created on the first request and reused, so its category setting persists.
	 */
	private SelectFigureHorizontalDialogFragment        mSelectFigureDialogFragment;
	private FrameEditorSurface                          mFrameEditorSurface;
	/**
	 * One of the three ActionMode instances. FrameEditorSurface.onTouch forwards every MotionEvent
	 * to it.
	 */
	private ActionMode                 CurrentActionMode;
	private EditorToolbar mEditorToolbar;
	private RelativeLayout                              mParentLayout;


	private Spinner mActionModeSpinner;

	/**
	 * Touch-down point and time on the toolbar move button, which isEditorToolbarClick compares
	 * against at release.
	 */
	private PointF mLastToolbarTouchDownPoint = null;
	private long mLastToolbarTouchDownTime = 0;
	private View mBackgroundCoverup;
	/**
	 * True while a save or frame-change task is running. onBackPressed ignores presses while it is
	 * set, and the NextFrameEvent and PreviousFrameEvent handlers reset it.
	 */
	private boolean mIsSaving = false;
	/**
	 * Delete area. Its left and top edges bound the region used by ObjectDraggedIntoDeleteView.
	 */
	private ImageButton mTrashCanButton;

	/**
	 * Stores the position in the arguments Bundle, so it is still available when the fragment is
	 * recreated.
	 */
	public static EditFrameFragment newInstance(int initialFragmentPosition) {
		EditFrameFragment fragment = new EditFrameFragment();

		Bundle args = new Bundle();
		args.putInt(EXTRA_INITIAL_FRAME_POSITION, initialFragmentPosition);
		fragment.setArguments(args);

		return fragment;
	}  @Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The interstitial helper is fetched only on a fresh creation, not when restoring from
		// saved state.
		if (savedInstanceState == null) {
			InterstitialAdHelper.getInstance();
		}

		// Registers so that the onEvent methods receive save and frame-change events. The matching
		// unregister is in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override @Nullable public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_edit_frame, container, false);

		mParentLayout = (RelativeLayout)root.findViewById(R.id.FrameEditorLayout);
		// The surface is created in code and inserted at index 0, so it is drawn beneath every
		// view declared in the layout.
		mFrameEditorSurface = new FrameEditorSurface(getActivity());
		mParentLayout.addView(mFrameEditorSurface, 0);

		// The toolbar must be assigned before activateActionMode runs, because that method calls
		// setActiveActionMode on it.
		mEditorToolbar = (EditorToolbar)root.findViewById(R.id.EditFrameToolbar);
		mEditorToolbar.setOnInteractionListener(this);
		mTrashCanButton = (ImageButton)root.findViewById(R.id.DeleteAreaView);
		mBackgroundCoverup = root.findViewById(R.id.backgroundCoverup);

		mBottomCacheImageView = (ImageView)root.findViewById(R.id.bottomCacheImageView);
		mBottomCacheContainer = root.findViewById(R.id.bottomCacheImageContainer);
		mTopCacheImageView = (ImageView)root.findViewById(R.id.topCacheImageView);
		mTopCacheContainer = root.findViewById(R.id.topCacheImageContainer);
		// initialize with move mode as default
		activateActionMode(0);

        mActionModeSpinner = (Spinner)root.findViewById(R.id.actionModeSpinner);
		mActionModeSpinner.setAdapter(new ActionModeSpinnerAdapter());

		// Spinner positions map to modes exactly as in activateActionMode. The redraw refreshes
		// the surface for the new mode.
		mActionModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				activateActionMode(position);
				invalidate();
			}

			@Override public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Saved state wins over the argument, so a restored fragment reopens the frame it was last
		// showing.
		int positionToLoad = (savedInstanceState == null ?
				getArguments().getInt(EXTRA_INITIAL_FRAME_POSITION, -1) :
				savedInstanceState.getInt(STATE_CURRENT_FRAME_POSITION));

		// The first load is not animated. Because mActiveFrame is still null, no cache bitmaps are
		// allocated and no snapshots are drawn.
		loadFrame(positionToLoad, false);

		return root;
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persisting the position lets onCreateView reload the same frame after recreation.
		outState.putInt(STATE_CURRENT_FRAME_POSITION, mActiveFrame.getPosition());
	}

	@Override public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Switches the editor to the frame at position. It clears HelperValues on the outgoing frame's
	 * anchor points and, when animating, snapshots the old frame before swapping and the new frame
	 * after. It then rebuilds the ID map, updates the previous button and starts the slide.
	 * Example: moving from 3 to 4 draws frame 3 into the bottom cache and frame 4 into the top
	 * cache, then runs the forward animation. Moving from 4 to 3 reverses which cache each frame
	 * lands in.
	 */
	private void loadFrame(int position, final boolean animateChange) {
		// -1 marks that no frame is loaded yet.
		int oldFramePosition = mActiveFrame == null ? -1 : mActiveFrame.getPosition();

		if (mActiveFrame != null) {
			ArrayList<AnimationObject> animationObjects = mActiveFrame.getAnimationObjects();
			for (AnimationObject animationObject : animationObjects) {
				ArrayList<AnchorPoint> anchorPoints = animationObject.GetAnchorPoints();
				for (AnchorPoint anchorPoint : anchorPoints) {
					anchorPoint.HelperValues = null;
				}
			}
		}

		// Requiring an already loaded frame defers allocation past the first call from
		// onCreateView, when the view may not be laid out yet. Bitmap.createBitmap rejects a zero
		// width or height.
		if (mActiveFrame != null && mBottomCacheBitmap == null) {
			int width = mBottomCacheImageView.getWidth();
			int height = mBottomCacheImageView.getHeight();

			mBottomCacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			mTopCacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		}

		// The surface's draw renders mActiveFrame, so the old frame must be captured before the
		// reassignment below.
		if (animateChange) {
			if (position > oldFramePosition) {
				Canvas oldFrameCanvas = new Canvas(mBottomCacheBitmap);
				mFrameEditorSurface.draw(oldFrameCanvas);
				mBottomCacheImageView.setImageBitmap(mBottomCacheBitmap);
			} else {
				Canvas oldFrameCanvas = new Canvas(mTopCacheBitmap);
				mFrameEditorSurface.draw(oldFrameCanvas);
				mTopCacheImageView.setImageBitmap(mTopCacheBitmap);
			}
		}

		// Resets the toolbar drag so that a drag in progress does not carry over to the new frame.
		PreviousToolbarTouchPoint = null;
		mIsMovingToolbar = false;

		mActiveFrame = Sequence.getActiveSequence().getFrames().getAtPosition(position);

		// mActiveFrame now holds the new frame, so this draw captures it into the cache the old
		// frame did not use.
		if (animateChange) {
			if (position > oldFramePosition) {
				Canvas newFrameCanvas = new Canvas(mTopCacheBitmap);
				mFrameEditorSurface.draw(newFrameCanvas);
				mTopCacheImageView.setImageBitmap(mTopCacheBitmap);
			} else {
				Canvas newFrameCanvas = new Canvas(mBottomCacheBitmap);
				mFrameEditorSurface.draw(newFrameCanvas);
				mBottomCacheImageView.setImageBitmap(mBottomCacheBitmap);
			}
		}

		// A fresh map ensures that no IDs from the previous frame remain. SparseArray.put keeps
		// the last point for a duplicated ID.
		mAnchorPointsMap = new SparseArray<>();
		for (AnimationObject AnimationObject : mActiveFrame.getAnimationObjects()) {
			for (AnchorPoint AnchorPoint : AnimationObject.GetAnchorPoints()) {
				mAnchorPointsMap.put(AnchorPoint.ID, AnchorPoint);
			}
		}

		// Enabled only above position 0, which matches the guard in onPreviousFrameButtonClicked.
		if (mActiveFrame.getPosition() > 0) {
			mEditorToolbar.enablePreviousFrameButton(animateChange);
		} else {
			mEditorToolbar.disablePreviousFrameButton(animateChange);
		}

		// Equal positions produce no animation.
		if (animateChange) {
			if (oldFramePosition < position) {
				animateMoveToNextFrame();
			} else if (oldFramePosition > position) {
				animateMoveToPreviousFrame();
			}
		}
	}

	/**
	 * The old frame's snapshot (bottom container) plays frame_inward while the new frame's
	 * snapshot (top container) slides in from the right. Each container is visible only during its
	 * own animation. When the slide ends, the live surface is redrawn and the interstitial ad
	 * helper is asked to show an ad.
	 */
	private void animateMoveToNextFrame() {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.frame_inward);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
				mBottomCacheContainer.setVisibility(View.VISIBLE);
			}

			@Override public void onAnimationEnd(Animation animation) {
				mBottomCacheContainer.setVisibility(View.INVISIBLE);
			}

			@Override public void onAnimationRepeat(Animation animation) {}
		});
		mBottomCacheContainer.startAnimation(animation);

		Animation slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.frame_slide_in_from_right);
		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
				mTopCacheContainer.setVisibility(View.VISIBLE);
				mBackgroundCoverup.setVisibility(View.VISIBLE);
			}

			@Override public void onAnimationEnd(Animation animation) {
				mTopCacheContainer.setVisibility(View.INVISIBLE);
				mBackgroundCoverup.setVisibility(View.INVISIBLE);
				invalidate();
				InterstitialAdHelper.getInstance().showAd();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mTopCacheContainer.startAnimation(slideInAnimation);
	}

	/**
	 * The old frame's snapshot (top container) slides out to the left while the new frame's
	 * snapshot (bottom container) plays frame_outward. Here the background cover-up is hidden and
	 * the surface redrawn when the bottom animation ends.
	 */
	private void animateMoveToPreviousFrame() {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.frame_outward);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
				mBottomCacheContainer.setVisibility(View.VISIBLE);
			}

			@Override public void onAnimationEnd(Animation animation) {
				mBottomCacheContainer.setVisibility(View.INVISIBLE);
				mBackgroundCoverup.setVisibility(View.INVISIBLE);
				invalidate();
			}

			@Override public void onAnimationRepeat(Animation animation) {}
		});
		mBottomCacheContainer.startAnimation(animation);

		Animation slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.frame_slide_out_to_left);
		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
				mTopCacheContainer.setVisibility(View.VISIBLE);
				mBackgroundCoverup.setVisibility(View.VISIBLE);
			}

			@Override public void onAnimationEnd(Animation animation) {
				mTopCacheContainer.setVisibility(View.INVISIBLE);
			}

			@Override public void onAnimationRepeat(Animation animation) {

			}
		});
		mTopCacheContainer.startAnimation(slideInAnimation);
	}

	/**
	 * View that paints the active frame and acts as its own touch listener, handing events to the
	 * current action mode.
	 */
	private class FrameEditorSurface
			extends View
			implements View.OnTouchListener {

		/**
		 * Radius in pixels of the highlight drawn around the selected anchor point.
		 */
		private final int                                   mSelectedAnchorPointRadius;

		public FrameEditorSurface(Context context) {
			super(context);
			mSelectedAnchorPointRadius = context.getResources().getDimensionPixelSize(R.dimen.selected_circle_radius);

			InitializeTouchListeners();
		}

		private void InitializeTouchListeners() {
			setOnTouchListener(this);
		}

		/**
		 * Overriding draw rather than onDraw means loadFrame can call it with an offscreen canvas
		 * to render snapshots. The previous frame, at position minus one, is passed to Frame.Draw
		 * when one exists, and null is passed for frame 0.
		 */
		@Override public void draw(Canvas canvas) {
			super.draw(canvas);

			if (mDrawInformation == null) {
				mDrawInformation = new DrawInformation(Sequence.getActiveSequence().getHeightWidthRatio(), mParentLayout);
			}

			Frame previousFrame = null;
			if (mActiveFrame.getPosition() > 0) {
				previousFrame = Sequence.getActiveSequence().getFrames().getAtPosition(mActiveFrame.getPosition() - 1);
			}
			mActiveFrame.Draw(mDrawInformation, canvas, true, previousFrame, Sequence.getActiveSequence().getBackgroundColor(), true);

			// The cast holds because FindClosestSelectableObject only yields AnchorPoints. The
			// highlight is painted twice at the same radius, once with the border paint and once
			// with the ring fill paint.
			if (CurrentTouchState.CurrentlySelectedObject != null) {
				AnchorPoint anchorPoint = (AnchorPoint)CurrentTouchState.CurrentlySelectedObject;

				float x = mDrawInformation.TranslateToScreenX(anchorPoint.GetX());
				float y = mDrawInformation.TranslateToScreenY(anchorPoint.GetY());

				// Draw a circle around the currently selected Anchor Point
				canvas.drawCircle(x, y, mSelectedAnchorPointRadius, mDrawInformation.PAINT_CACHE.SELECTION_CIRCLE_BORDER);
				canvas.drawCircle(x, y, mSelectedAnchorPointRadius, mDrawInformation.PAINT_CACHE.SELECTION_CIRCLE_RING_FILL);
			}
		}

		/**
		 * Returning true consumes ACTION_DOWN, which Android requires in order to deliver the rest
		 * of the gesture's move and up events.
		 */
		@Override public boolean onTouch(View v, MotionEvent event) {
			CurrentActionMode.DispatchTouchEvent(event);
			return true;
		}
	}



	/**
	 * Modify mode. Dragging moves only anchor types 4 and 8. A short tap on type 2 opens the
	 * modification dialog for the figures connected to that point.
	 */
	private ActionMode ModifyOnTouchListener = new ActionMode() {
		@Override protected void HandleTouchDownEvent(float screenX, float screenY) {
			// All three points start at the touch-down position, so the first move is measured
			// from here.
			CurrentTouchState.TouchDownPoint = new PointF(screenX, screenY);
			CurrentTouchState.LastTouchPoint = new PointF(screenX, screenY);
			CurrentTouchState.CurrentTouchPoint = new PointF(screenX, screenY);

			// Selects the nearest selectable anchor only if it is strictly closer than
			// SINGLE_SELECT_DISTANCE_THRESHOLD. Otherwise any previous selection is dropped.
			SelectableObjectResult selectedObject = FindClosestSelectableObject(screenX, screenY);
			if (selectedObject != null &&
					selectedObject.LinearDistance < SINGLE_SELECT_DISTANCE_THRESHOLD) {
				CurrentTouchState.CurrentlySelectedObject = selectedObject.SelectableObject;
			} else {
				CurrentTouchState.CurrentlySelectedObject = null;
			}
		}

		@Override protected void HandleTouchMoveEvent(float screenX, float screenY) {
			// Shifting current into last before recording the new point gives DoMovementAction the
			// segment covered by this move event alone.
			CurrentTouchState.LastTouchPoint = CurrentTouchState.CurrentTouchPoint;
			CurrentTouchState.CurrentTouchPoint = new PointF(screenX, screenY);

			if (CurrentTouchState.CurrentlySelectedObject != null) {
				if (((AnchorPoint)CurrentTouchState.CurrentlySelectedObject).GetAnchorPointType() == 4 ||
						((AnchorPoint)CurrentTouchState.CurrentlySelectedObject).GetAnchorPointType() == 8) {
					CurrentTouchState.CurrentlySelectedObject.Deselect(mAnchorPointsMap);
					CurrentTouchState.CurrentlySelectedObject.DoMovementAction(CurrentTouchState.LastTouchPoint, CurrentTouchState.CurrentTouchPoint, mDrawInformation, mAnchorPointsMap);
					invalidate();
				}
			}
		}

		@Override protected void HandleTouchUpEvent(float screenX, float screenY) {
			if (CurrentTouchState.CurrentlySelectedObject != null) {
				if (((AnchorPoint)CurrentTouchState.CurrentlySelectedObject).GetAnchorPointType() == 2) {
					// d is the Manhattan distance from touch-down. Example: down at (100,100) and
					// up at (106,105) gives d = 11, a tap if 10 dp converts to 20 px on this
					// screen.
					float d = Math.abs(screenX - CurrentTouchState.TouchDownPoint.x) +
							Math.abs(screenY - CurrentTouchState.TouchDownPoint.y);
					//Make sure they really lifted their finger and didn't slide it a little.
					if (d > DimensionUtils.convertDpToPixels(10) ||
							((AnchorPoint)CurrentTouchState.CurrentlySelectedObject).GetAnchorPointType() != 2) {
						return;
					}
					ShowModificationPopup(CurrentTouchState.CurrentlySelectedObject);
				} else if (((AnchorPoint)CurrentTouchState.CurrentlySelectedObject).GetAnchorPointType() == 4 ||
						((AnchorPoint)CurrentTouchState.CurrentlySelectedObject).GetAnchorPointType() == 8) {
					// Applies the segment between the last two recorded points once more before
					// the selection is released.
					CurrentTouchState.CurrentlySelectedObject.DoMovementAction(CurrentTouchState.LastTouchPoint,
							CurrentTouchState.CurrentTouchPoint, mDrawInformation, mAnchorPointsMap);
					invalidate();
				}

				if (CurrentTouchState.CurrentlySelectedObject != null) {
					CurrentTouchState.CurrentlySelectedObject.Deselect(mAnchorPointsMap);
				}
				CurrentTouchState.CurrentlySelectedObject = null;
				invalidate();
			}
		}

		// Collects every animation object connected to the tapped point through the ID map. The
		// dialog takes them, with the first object's ARGB colour as the original colour, and is
		// shown in the child fragment manager.
		private void ShowModificationPopup(SelectableObject currentlySelectedObject) {
			AnchorPoint anchorPoint = (AnchorPoint)currentlySelectedObject;
			ArrayList<AnimationObject> selectedObjects = anchorPoint.GetAllConnectedAnimationObjects(mAnchorPointsMap);
			ModifyFigureDialogFragment dialog = new ModifyFigureDialogFragment();
			dialog.setAnimationObjects(selectedObjects);
			dialog.setOriginalColor(selectedObjects.get(0).GetArgbColor());

			dialog.show(getChildFragmentManager(), null);
		}
	};


	/**
	 * Move mode. Any selected anchor follows the finger. Releasing a type 2 point inside the
	 * delete area removes all animation objects connected to it from the database and from the
	 * frame.
	 */
	private ActionMode MoveOnTouchListener = new ActionMode() {
		@Override public void HandleTouchDownEvent(float screenX, float screenY) {
				CurrentTouchState.TouchDownPoint = new PointF(screenX, screenY);
				CurrentTouchState.LastTouchPoint = new PointF(screenX, screenY);
				CurrentTouchState.CurrentTouchPoint = new PointF(screenX, screenY);

				SelectableObjectResult selectedObject = FindClosestSelectableObject(screenX, screenY);
				if (selectedObject != null &&
						selectedObject.LinearDistance < SINGLE_SELECT_DISTANCE_THRESHOLD) {
					CurrentTouchState.CurrentlySelectedObject = selectedObject.SelectableObject;
				} else {
					CurrentTouchState.CurrentlySelectedObject = null;
				}
		}
		@Override public void HandleTouchMoveEvent(float screenX, float screenY) {
			CurrentTouchState.LastTouchPoint = CurrentTouchState.CurrentTouchPoint;
			CurrentTouchState.CurrentTouchPoint = new PointF(screenX, screenY);

			if (CurrentTouchState.CurrentlySelectedObject != null) {
				AnchorPoint anchorPoint = (AnchorPoint)CurrentTouchState.CurrentlySelectedObject;
				// While a deletable point is over the delete area it is put in the selected state,
				// and elsewhere it is deselected. The toggle happens before each movement step.
				if (CurrentTouchState.CurrentlySelectedObject.IsDeleteCandidate() && ObjectDraggedIntoDeleteView(anchorPoint)) {
					CurrentTouchState.CurrentlySelectedObject.Select(mAnchorPointsMap);
				} else {
					CurrentTouchState.CurrentlySelectedObject.Deselect(mAnchorPointsMap);
				}
				CurrentTouchState.CurrentlySelectedObject.DoMovementAction(CurrentTouchState.LastTouchPoint, CurrentTouchState.CurrentTouchPoint, mDrawInformation, mAnchorPointsMap);
				invalidate();
			}
		}
		// True when the point's screen position lies right of the trash button's left edge and
		// below its top edge. Example: with left 900 and top 1600, (950,1700) counts but
		// (950,1500) does not.
		private boolean ObjectDraggedIntoDeleteView(AnchorPoint screenDragPoint) {
			return (mDrawInformation.TranslateToScreenX(screenDragPoint.GetX()) > mTrashCanButton.getLeft() &&
					mDrawInformation.TranslateToScreenY(screenDragPoint.GetY()) > mTrashCanButton.getTop());
		}
		@Override public void HandleTouchUpEvent(float screenX, float screenY) {
			if (CurrentTouchState.CurrentlySelectedObject != null) {
				CurrentTouchState.CurrentlySelectedObject.Deselect(mAnchorPointsMap);

				AnchorPoint anchorPoint = (AnchorPoint)CurrentTouchState.CurrentlySelectedObject;
				if (anchorPoint.GetAnchorPointType() == 2 &&
					ObjectDraggedIntoDeleteView(anchorPoint)) {
					// This overload takes no anchor map, unlike the one used by the modify dialog.
					ArrayList<AnimationObject> objectsToRemove = anchorPoint.GetAllConnectedAnimationObjects();
					LocalDatabase dataAccess = DataAccess.getInstance();
					// The transaction is committed only after every object's anchor points have
					// been deleted. finishTransaction runs in finally whether or not the commit
					// was reached.
					try {
						dataAccess.beginTransaction();
						for (AnimationObject animationObject : objectsToRemove) {
							dataAccess.deleteAnchorPoints(mActiveFrame, animationObject);
							mActiveFrame.getAnimationObjects().remove(animationObject);
						}
						dataAccess.commitTransaction();
					} finally {
						dataAccess.finishTransaction();
					}
				}
			}

			// Unlike in the other modes, the selection is cleared and the surface redrawn on every
			// touch up, even when nothing was selected.
			CurrentTouchState.CurrentlySelectedObject = null;
			invalidate();
		}
	};


	/**
	 * Reflect mode. Moves are ignored, and a release counts only as a tap on the selected point.
	 */
	private ActionMode ReflectOnTouchListener = new ActionMode() {

		@Override protected void HandleTouchDownEvent(float screenX,
		                                    float screenY) {
			CurrentTouchState.TouchDownPoint = new PointF(screenX, screenY);
			CurrentTouchState.LastTouchPoint = new PointF(screenX, screenY);
			CurrentTouchState.CurrentTouchPoint = new PointF(screenX, screenY);

			SelectableObjectResult selectedObject = FindClosestSelectableObject(screenX, screenY);
			if (selectedObject != null &&
					selectedObject.LinearDistance < SINGLE_SELECT_DISTANCE_THRESHOLD) {
				CurrentTouchState.CurrentlySelectedObject = selectedObject.SelectableObject;
			} else {
				CurrentTouchState.CurrentlySelectedObject = null;
			}
		}

		@Override protected void HandleTouchMoveEvent(float screenX,
		                                    float screenY) {
		}

		@Override protected void HandleTouchUpEvent(float screenX,
		                                  float screenY) {
			if (CurrentTouchState.CurrentlySelectedObject != null) {
				// The tap test uses a fixed 20 raw pixels rather than dp. Example: down at
				// (200,300) and up at (212,309) gives d = 21, so nothing is reflected.
				float d = Math.abs(screenX - CurrentTouchState.TouchDownPoint.x) +
						Math.abs(screenY - CurrentTouchState.TouchDownPoint.y);
				// Only a tap (not a drag) on a center point reflects the figure
				if (!(d > 20) && ((AnchorPoint)CurrentTouchState.CurrentlySelectedObject).GetAnchorPointType() == 2) {
					Reflect(CurrentTouchState.CurrentlySelectedObject);
					if (CurrentTouchState.CurrentlySelectedObject != null) {
						CurrentTouchState.CurrentlySelectedObject.Deselect(mAnchorPointsMap);
					}
					CurrentTouchState.CurrentlySelectedObject = null;
					invalidate();
				}
			}
		}
		// Without a move event, the last and current points both equal the touch-down point when
		// they are passed to DoReflectionAction.
		private void Reflect(SelectableObject object) {
			object.DoReflectionAction(CurrentTouchState.LastTouchPoint, CurrentTouchState.CurrentTouchPoint, mDrawInformation, mAnchorPointsMap);
			invalidate();
		}
	};

	/**
	 * Linear scan over every anchor of every object in the active frame, skipping unselectable
	 * ones. It measures Euclidean distance in screen pixels and returns null when nothing is
	 * selectable. Because the comparison is strict, the first point found wins a tie. Example: for
	 * a touch at (100,100), a point at (103,104) with distance 5 beats one at (90,100) with
	 * distance 10.
	 */
	private SelectableObjectResult FindClosestSelectableObject(float screenX, float screenY) {
		ArrayList<AnimationObject> animationObjects = mActiveFrame.getAnimationObjects();
		SelectableObjectResult closestResult = null;
		for (AnimationObject animationObject : animationObjects) {
			ArrayList<AnchorPoint> AnchorPoints = animationObject.GetAnchorPoints();
			for (AnchorPoint AnchorPoint : AnchorPoints) {
				if (AnchorPoint.GetIsSelectable()) {
					float x = mDrawInformation.TranslateToScreenX(AnchorPoint.GetX());
					float y = mDrawInformation.TranslateToScreenY(AnchorPoint.GetY());

					float dx = x - screenX;
					float dy = y - screenY;
					float linearDistance = (float)Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
					if (closestResult == null || linearDistance < closestResult.LinearDistance) {
						closestResult = new SelectableObjectResult(AnchorPoint, x, y, linearDistance);
					}
				}
			}
		}
		return closestResult;
	}

	private void showActionModeSelector(View v) {
		// Opens the spinner's dropdown programmatically, so the toolbar button acts as the
		// spinner's trigger.
		mActionModeSpinner.performClick();
	}

	private void invalidate() {
		// Redraws only the editor surface, not the toolbar or cache views.
		mFrameEditorSurface.invalidate();
	}

	/**
	 * Publishes the position to ActionModeActivity.ActiveActionMode and selects the handler: 0 for
	 * move, 1 for modify, 2 for reflect. Any other value leaves the current handler in place but
	 * still updates the static field and the toolbar.
	 */
	private void activateActionMode(int position) {
		ActionModeActivity.ActiveActionMode = position;
		switch (position) {
			case 0:
				CurrentActionMode = MoveOnTouchListener;
				break;
			case 1:
				CurrentActionMode = ModifyOnTouchListener;
				break;
			case 2:
				CurrentActionMode = ReflectOnTouchListener;
				break;
		}
		mEditorToolbar.setActiveActionMode(position);
	}

	/**
	 * Starts saving the active frame, with a progress bar and a disabled toolbar. The mIsSaving
	 * flag turns repeated presses into no-ops. The FrameSavedEvent handler closes the screen once
	 * the save finishes.
	 */
	public void onBackPressed() {
		if (!mIsSaving) {
			mIsSaving = true;
			mEditorToolbar.disableAllViews();
			getView().findViewById(R.id.saveProgressBar).setVisibility(View.VISIBLE);
			new SaveFrameTask(mActiveFrame).execute();
		}
	}

	@SuppressWarnings("unused")
	public void onEvent(FrameSavedEvent event) {
		// Every FrameSavedEvent finishes the host activity, including one that follows the toolbar
		// save button.
		getActivity().finish();
	}

	@SuppressWarnings("unused")
	public void onEvent(NextFrameEvent event) {
		// Loads the next frame with animation, then unlocks the toolbar and hides the next-button
		// spinner that onNextFrameButtonClicked showed.
		loadFrame(mActiveFrame.getPosition() + 1, true);
		mIsSaving = false;
		mEditorToolbar.enableAllViews();
		mEditorToolbar.hideNextFrameButtonProgressIndicator();
		invalidate();
	}

	@SuppressWarnings("unused")
	public void onEvent(PreviousFrameEvent event) {
		// Mirrors the next-frame handler for the frame one position back.
		loadFrame(mActiveFrame.getPosition() - 1, true);
		mIsSaving = false;
		mEditorToolbar.enableAllViews();
		mEditorToolbar.hidePreviousFrameButtonProgressIndicator();
		invalidate();
	}

	private void showFigureSelector() {
		if (mSelectFigureDialogFragment == null) {
			mSelectFigureDialogFragment = new SelectFigureHorizontalDialogFragment();
			mSelectFigureDialogFragment.setCategories(FigureGroup.All);
		}
		// The same dialog instance is shown again on every request.
		mSelectFigureDialogFragment.show(getChildFragmentManager(), FRAGMENT_TAG_SELECT_FIGURE_DIALOG);
	}

	@Override public void onFigureSelected(long FigureDefinitionID) {
		// Adds the chosen figure definition to the active frame, passing the current anchor map
		// and draw information, then redraws.
		FigureDefinition.AddFigure(FigureDefinitionID, getActivity(), mDrawInformation, mActiveFrame, mAnchorPointsMap);
		invalidate();
	}

	@Override public void onChangeActionModeButtonClicked(View view) {
		showActionModeSelector(view);
	}

	@Override public void onAddFigureButtonClicked(View view) {
		showFigureSelector();
		invalidate();
	}

	@Override public void onNextFrameButtonClicked(View view) {
		// Sets mIsSaving, so a back press during the task is ignored until the NextFrameEvent
		// handler clears it.
		mIsSaving = true;
		mEditorToolbar.showNextFrameButtonProgressIndicator();
		mEditorToolbar.disableAllViews();
		new NextFrameTask(mActiveFrame).execute();
	}

	@Override public void onPreviousFrameButtonClicked(View view) {
		if (mActiveFrame.getPosition() != 0) { //This would be the first frame (about to load no frame!), so don't create it
			mIsSaving = true;
			mEditorToolbar.showPreviousFrameButtonProgressIndicator();
			mEditorToolbar.disableAllViews();
			new PreviousFrameTask(mActiveFrame).execute();
		}
	}

	/**
	 * Drags the toolbar by shifting its RelativeLayout margins. Raw screen coordinates are used
	 * because the toolbar moves under the finger, which would skew view-relative coordinates.
	 * Example: previous point (500,800) and move to (512,795) give leftMargin +12 and topMargin
	 * -5. The int casts drop fractions on each step. Returns true to keep receiving the gesture.
	 */
	@Override public boolean onMoveToolbarButtonTouched(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				mIsMovingToolbar = true;
				PreviousToolbarTouchPoint = new PointF(event.getRawX(), event.getRawY());
				mLastToolbarTouchDownTime = System.currentTimeMillis();
				mLastToolbarTouchDownPoint = new PointF(event.getRawX(), event.getRawY());
				break;
			}
			case MotionEvent.ACTION_UP: {
				mIsMovingToolbar = false;
				if (isEditorToolbarClick(event.getRawX(), event.getRawY())) {
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (mIsMovingToolbar) {
					float x = event.getRawX();
					float y = event.getRawY();

					float dx = x - PreviousToolbarTouchPoint.x;
					float dy = y - PreviousToolbarTouchPoint.y;

					PreviousToolbarTouchPoint.x = x;
					PreviousToolbarTouchPoint.y = y;

					RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mEditorToolbar.getLayoutParams();
					layout.leftMargin += (int)dx;
					layout.topMargin += (int)dy;
					mEditorToolbar.setLayoutParams(layout);
					mEditorToolbar.invalidate();
				}
				break;
			}
		}
		return true;
	}

	@Override public void onSaveFrameButtonClicked(View view) {
		// Shows progress on the save button and starts the save. Completion arrives as
		// FrameSavedEvent.
		mEditorToolbar.showSaveFrameButtonProgressIndicator();
		new SaveFrameTask(mActiveFrame).execute();
	}

	/**
	 * A release counts as a click if it comes within 300 ms of touch-down and moves no more than
	 * 10 px on either axis. Example: down at (400,600) and up 250 ms later at (405,608) is a
	 * click, while up at (400,612) is not.
	 */
	private boolean isEditorToolbarClick(float x, float y) {
		long elapsedTime = System.currentTimeMillis() - mLastToolbarTouchDownTime;
		if (elapsedTime <= 300) {
			float dx = Math.abs(mLastToolbarTouchDownPoint.x - x);
			float dy = Math.abs(mLastToolbarTouchDownPoint.y - y);
			if (!(dx > 10 || dy > 10)) {
				return true;
			}
		}

		return false;
	}
}
