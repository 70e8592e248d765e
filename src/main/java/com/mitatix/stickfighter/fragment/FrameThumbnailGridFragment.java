package com.mitatix.stickfighter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mitatix.stickfighter.activities.EditFrameActivity;
import com.mitatix.stickfighter.activities.FrameListActivity;
import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.sequences.DrawInformation;
import com.mitatix.stickfighter.sequences.Frame;
import com.mitatix.stickfighter.sequences.Sequence;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page of up to FRAMES_PER_PAGE thumbnails from the active sequence, with an action mode
 * to edit, copy or delete the selected frame. The page index comes from the arguments under
 * EXTRA_PAGE.
 */
public class FrameThumbnailGridFragment extends Fragment
{
	/*
	 * constants
	 */
	public static final String EXTRA_PAGE = "p";
	public static final int FRAMES_PER_PAGE = 15;
	
	
	/*
	 * instance variables
	 */
	private int Page;
	/**
	 * Holds one id per thumbnail slot. Its length must equal FRAMES_PER_PAGE, because
	 * ShowThumbnails stops at the shorter of the two and any extra frames on a page would not be
	 * shown.
	 */
	private final int[] ImageViewResourceIDs = new int[]
	{
		R.id.ThumbnailImageView01,
		R.id.ThumbnailImageView02,
		R.id.ThumbnailImageView03,
		R.id.ThumbnailImageView04,
		R.id.ThumbnailImageView05,
		R.id.ThumbnailImageView06,
		R.id.ThumbnailImageView07,
		R.id.ThumbnailImageView08,
		R.id.ThumbnailImageView09,
		R.id.ThumbnailImageView10,
		R.id.ThumbnailImageView11,
		R.id.ThumbnailImageView12,
		R.id.ThumbnailImageView13,
		R.id.ThumbnailImageView14,
		R.id.ThumbnailImageView15
	};
	private View SelectedView = null;
	private boolean IsVisible = false;
	
	
	/*
	 * events
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        // inflate the layout for this fragment
    	View view = inflater.inflate(R.layout.fragment_frame_thumbnail_grid, container, false);
    	
    	// get arguments and set properties
    	Page = getArguments().getInt(EXTRA_PAGE);
    	
    	// get the subset of frames for this page and use them to show the thumbnails
    	List<Frame> frameSubset = GetFrameSubset(view);
    	if (frameSubset == null)
    	{
    		getActivity().finish();
    	}
    	else
    	{
    		ShowThumbnails(view, frameSubset);
    	}

    	// return the view
    	return view;
	}	
	
	@Override
    public void onResume()
	{
		// redraw the window title if this fragment is currently visible
		super.onResume();
		// Only a page that setMenuVisibility marked visible sets the title, so an off-screen page
		// does not overwrite the current page's title.
		if (IsVisible)
		{
			SetWindowTitle();
		}
	}
	
	@Override
	public void setMenuVisibility(boolean visible)
	{
		// reset selected item
        super.setMenuVisibility(visible);
        // Switching pages clears any highlighted thumbnail.
        SelectView(null);
        
        // change visibility flag
        IsVisible = visible;
        
        // set window title
        if (visible)
        {
        	SetWindowTitle();
        }
    }
	
	
	/*
	 * private methods
	 */
	private List<Frame> GetFrameSubset(View view)
	{
		// get the list of frames and then use the current page to get the subset to show
		List<Frame> list;
		// Without a view, a context or an active sequence, the page shows no thumbnails.
		if (view != null && view.getContext() != null && Sequence.ActiveSequence != null)
		{
			// get a list of all the frames for the active sequence
			List<Frame> frames = Sequence.ActiveSequence.GetFrames(view.getContext());
			
			// get the starting (inclusive) and ending (exclusive) indexes for the subset list
			int start = (Page * FRAMES_PER_PAGE);
			// For example, page 2 with 40 frames gives start 30 and end min(45, 40) = 40, so 10
			// frames. start must not exceed the frame count or subList throws, and the sublist is
			// backed by the sequence's frame list.
			int end = Math.min(start + FRAMES_PER_PAGE, frames.size());
			
			// get a subset of the frames
			list = frames.subList(start, end);
		}
		else
		{
			// view, view context or active sequence is null
			// set list as blank list
			list = new ArrayList<Frame>();
		}
		return list;
	}

	private void SetWindowTitle()
	{
		// sets the window title with the current page and total number of pages
		Activity activity = getActivity();
    	if (activity != null && Sequence.ActiveSequence != null)
    	{
    		List<Frame> frames = Sequence.ActiveSequence.GetFrames(activity);
    		// This is ceiling division: 31 frames give (31 + 14) / 15 = 3 pages. An empty sequence
    		// gives 0, which the title shows as 1.
    		int totalPages = (frames.size() + FRAMES_PER_PAGE - 1) / FRAMES_PER_PAGE;
    		activity.setTitle("Page " + (Page + 1) + " of " + Math.max(totalPages, 1));
    	}
	}
	
	private void ShowThumbnails(View view, List<Frame> frames)
	{
		// hide all image views by default
		HideAllImageViews(view);
		
		// loop while there are frames to display to ImageViews with the matching index
		for (int i = 0; i < Math.min(frames.size(), ImageViewResourceIDs.length); i++)
		{
			// get the ImageView with the matching index and attach the frame to it
			final ImageView imageView = (ImageView)view.findViewById(ImageViewResourceIDs[i]);
			// The tag holds the frame for the layout callback and for selection. HideAllImageViews
			// clears it, so unused slots keep a null tag and stay invisible.
			imageView.setTag(frames.get(i));
			
			// setup a layout listener so that the thumbnail happens when the image view is actually drawn
			ViewTreeObserver vto = imageView.getViewTreeObserver();
			// Width and height are zero until the view is laid out, and createBitmap rejects zero
			// sizes, so the thumbnail is drawn during a layout pass.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					// get the frame
					Frame frame = (Frame)imageView.getTag();

					// generate the bitmap thumbnail for the frame
					int bitmapWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
					// The bitmap covers only the content area inside the padding.
					int bitmapHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
					Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
					Canvas canvas = new Canvas(bitmap);
					frame.Draw(getActivity(), new DrawInformation(Sequence.ActiveSequence.HeightWidthRatio, canvas), canvas, false, null, true, Sequence.ActiveSequence.GetBackgroundColor(), false);
					
					// set visibility of image view
					imageView.setVisibility(ImageView.VISIBLE);
					
					// set the bitmap to the image view
					imageView.setImageBitmap(bitmap);

					// setup click listener to select the frame
					imageView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							SelectView(view);
						}
					});
					
					// remove the layout listener so that it is not called again
					ViewTreeObserver obs = imageView.getViewTreeObserver();
					// The listener is removed after its first call so the bitmap is not rebuilt on
					// every later layout.
					obs.removeGlobalOnLayoutListener(this);
				}
			});
		}
	}
	
	/**
	 * Passing null only clears the selection. A non-null view must carry a Frame tag, which
	 * becomes the action mode's frame.
	 */
	private void SelectView(View view)
	{
		// if there is a previously selected view then clear the selected state
		if (SelectedView != null)
		{
			SelectedView.setSelected(false);
		}
		
		// if new view specified then activate the action mode and set it as selected
		if (view != null)
		{
			view.setSelected(true);
			FrameListActivity activity = (FrameListActivity)getActivity();
			activity.StartActionMode(new SelectedFrameActionMode((Frame)view.getTag()));
		}
		
		// make this the selected view
		SelectedView = view;
	}
	
	private void HideAllImageViews(View view)
	{
		// loop through all of the image view resource identifiers
		for (int imageViewResourceId : ImageViewResourceIDs)
		{
			// get the ImageView with the matching id and make it invisible
			ImageView imageView = (ImageView)view.findViewById(imageViewResourceId);
			imageView.setVisibility(ImageView.INVISIBLE);
			imageView.setTag(null);
		}
	}
	
	private void EditSelectedFrame()
	{
		// make sure a frame is selected
		if (SelectedView != null)
		{
			// edit frame activity for selected item
			Intent editFrameIntent = new Intent(getActivity(), EditFrameActivity.class);
			editFrameIntent.putExtra("FrameId", ((Frame)SelectedView.getTag()).ID);
			startActivity(editFrameIntent);
		}
	}
	
	private void RefreshViewPager()
	{
		// refresh the view pager
		FrameListActivity activity = (FrameListActivity)getActivity();
		activity.ForceViewPagerRefresh();
	}

	private void CopySelectedFrame()
	{
		// make sure something selected
		if (SelectedView != null)
		{
			// remember selected frame
			Frame frame = (Frame)SelectedView.getTag();
			
			// copy the frame
			DataAccess dataAccess = new DataAccess(getActivity());
			try
			{
				// The copy goes right after the original. It is inserted into the in-memory list
				// at the next index, positions are renumbered, and then every frame's position is
				// written in one transaction.
				Frame newFrame = dataAccess.MakeCopyForNextPosition(frame);
				Sequence.ActiveSequence.GetFrames(getActivity()).add(frame.GetPosition() + 1, newFrame);
				Sequence.ActiveSequence.ResetFramePositions();
				dataAccess.BeginTransaction();
				for (Frame f : Sequence.ActiveSequence.GetFrames(getActivity()))
				{
					dataAccess.UpdateFramePosition(f);
				}
				dataAccess.CommitTransaction();
			}
			finally
			{
				// This runs even if a step throws, so the data access object is always closed.
				dataAccess.FinishTransaction();
				dataAccess.close();
			}
			// Positions are 0-based, the copy sits one after the original, and the message is
			// 1-based, so a frame at position 3 reports its copy at 5.
			Toast.makeText(getActivity(), "Copied frame to position " + (frame.GetPosition() + 2), Toast.LENGTH_SHORT).show();
			RefreshViewPager();
		}
	}
	
	/**
	 * Does nothing without a selected view. The frame's position must equal its index in the sequence's frame
	 * list, because it is removed by that index.
	 */
	private void DeleteSelectedFrame()
	{
		if (SelectedView == null)
		{
			return;
		}
		
		// remember selected frame from ImageView's Tag property
		Frame frame = (Frame)SelectedView.getTag();
		
		// remove the frame from the active sequence
		Sequence.ActiveSequence.GetFrames(getActivity()).remove(frame.GetPosition());
		
		// delete the frame
		DataAccess dataAccess = new DataAccess(getActivity());
		try
		{
			dataAccess.BeginTransaction();
			dataAccess.DeleteFrame(frame);
			dataAccess.CommitTransaction();
		}
		finally
		{
			dataAccess.FinishTransaction();
			dataAccess.close();
		}
		
		// reset frame position in sequence
		Sequence.ActiveSequence.ResetFramePositions();
		
		// show toast message regarding the delete
		Toast.makeText(getActivity(), "Deleted frame from position " + (frame.GetPosition() + 1), Toast.LENGTH_SHORT).show();

		// refresh the opened view pager
		RefreshViewPager();
	}

	
	/*
	 * private classes
	 */
	private class SelectedFrameActionMode implements ActionMode.Callback
	{
		// instance variables
		private final Frame SelectedFrame;
		
		// constructors
		public SelectedFrameActionMode(Frame frame)
		{
	        // remember selected frame for action
			SelectedFrame = frame;
		}

		// events
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			// set the title to the frame number
			mode.setTitle(String.valueOf(SelectedFrame.GetPosition() + 1));
			
			// add the action items
	        menu.add(Menu.NONE, 0, Menu.NONE, "Edit").setIcon(R.drawable.ic_action_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	        // Item ids 0, 1 and 2 are the cases handled in onActionItemClicked.
	        menu.add(Menu.NONE, 1, 1, "Copy").setIcon(R.drawable.ic_action_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	        menu.add(Menu.NONE, 2, 2, "Delete").setIcon(R.drawable.ic_action_discard).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	        return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			// nothing to prepare
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
		    // handle different action items
			switch (item.getItemId())
			{
				// edit the selected frame
				case 0:
					EditSelectedFrame();
					// Each action ends the mode, and onDestroyActionMode then clears the
					// selection.
					mode.finish();
					break;
					
				// make a copy of the selected frame
				case 1:
					CopySelectedFrame();
					mode.finish();
					break;
					
				// delete the selected frame
				case 2:
					DeleteSelectedFrame();
					mode.finish();
					break;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			// clear selection
			SelectView(null);
		}
	}
	
}
