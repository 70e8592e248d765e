package com.mitatix.stickfighter.fragment;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitatix.stickfighter.activities.MainMenuActivity;
import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.sequences.DrawInformation;
import com.mitatix.stickfighter.sequences.Frame;
import com.mitatix.stickfighter.sequences.Sequence;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardView;

import java.util.List;

/**
 * Lists all sequences, each row showing a thumbnail of the first frame, the name and the frame
 * count. The instance is retained across configuration changes, so the loaded list outlives the
 * view.
 */
public class SequenceListFragment extends Fragment
{
	/*
	 * instance variables
	 */
	private View SelectedView = null;
	private List<Sequence> Sequences = null;
	/**
	 * Starts true so the first resume loads the list. It is set again whenever the view is
	 * destroyed or a caller asks for a reload.
	 */
	private boolean RefreshOnResume = true;
	
	
	/*
	 * constructors
	 */
	public SequenceListFragment()
	{
		// retain instance so it does not get recreated on orientation change
		setRetainInstance(true);
	}
	
	
	/*
	 * events
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// create and return view
		View view = inflater.inflate(R.layout.fragment_sequence_list, container, false);
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// refresh the list of sequences if required
		if (RefreshOnResume || Sequences == null)
		{
			// Refresh uses getView(), so it can only run once the view exists, which holds by
			// onResume.
			Refresh();
			RefreshOnResume = false;
		}
	}
	
	@Override
	public void onDestroyView()
	{
		// The retained fragment gets a new view after this, and the new ListView has no adapter
		// until Refresh runs again.
		super.onDestroyView();
		
		// if view is being destroyed, then (re)fresh on resume is required
		RefreshOnResume = true;
	}

	
	/*
	 * private methods
	 */
	private void SetListAdapter()
	{
		// set the list adapter
		ListView sequenceListView = (ListView)getView().findViewById(R.id.SequenceListView);
		sequenceListView.setEmptyView(getView().findViewById(android.R.id.empty));
		// The adapter ignores data set observers, so a changed list only shows up when a new
		// adapter is set, as Refresh does.
		sequenceListView.setAdapter(new SequenceListAdapter());
	}
	
	
	/*
	 * public methods
	 */
	public void Refresh()
	{
		// get all of the sequences for the list
		DataAccess dataAccess = new DataAccess(getActivity());
		Sequences = dataAccess.GetAllSequences();
		dataAccess.close();
		
		// set text view for empty list text
		TextView emptyListTextView = (TextView)getView().findViewById(android.R.id.empty);
		emptyListTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// show dialog for adding new sequence
				final MainMenuActivity activity = (MainMenuActivity)getActivity();
				activity.ShowSequenceNameDialog();
			}
		});
		
		// set the list adapter
		SetListAdapter();
	}
	
	/**
	 * This defers the reload to the next onResume instead of touching the view now.
	 */
	public void RefreshOnResume()
	{
		// indication that refresh should happen on in OnResume
		RefreshOnResume = true;
	}
	
	private void SelectListItem(View view)
	{
		// clear any previous selected item
		ClearSelection();
		
		// remember this view as the selected view
		SelectedView = view;
		view.setSelected(true);
	}
	
	public void ClearSelection()
	{
		// clear any selection state for the selected view
		if (SelectedView != null)
		{
			SelectedView.setSelected(false);
			SelectedView = null;
		}
	}
	
	private Frame GetFirstFrame(final Sequence sequence)
	{
		// get the first frame for the specified sequence
		DataAccess dataAccess = new DataAccess(getActivity());
		try
		{
			Frame firstFrame = dataAccess.GetFrameForSequenceAtPosition(sequence.ID, 0);
			if (firstFrame != null)
			{
				firstFrame.GetAnimationObjects(dataAccess);
			}
			return firstFrame;
		}
		finally
		{
			dataAccess.close();
		}
	}

	/**
	 * Builds a thumbnail that is width pixels wide and height times the sequence's ratio tall; for
	 * example, 192 and 0.75 give 192x144. The grey fill comes first so a sequence with no first
	 * frame, or one that fails to draw, still gets a plain tile.
	 */
	private Bitmap GetFirstFrameImage(final Sequence sequence, final int width, final int height)
	{
		// get the bitmap
		Bitmap bitmap = Bitmap.createBitmap(width, (int)(height * sequence.HeightWidthRatio), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xFFCCCCCC);
		
		// Any exception while loading or drawing is swallowed so one bad sequence does not break
		// its list row.
		try
		{
			// get first frame for the specified sequence and draw it to the canvas
			Frame firstFrame = GetFirstFrame(sequence);
			if (firstFrame != null)
			{
				firstFrame.Draw(getActivity(), new DrawInformation(sequence.HeightWidthRatio, canvas), canvas, false, null, true, sequence.GetBackgroundColor(), false);
			}
		}
		catch (Exception ex)
		{
			// ignore exceptions or null pointer exceptions
		}
		return bitmap;
	}
	

	/*
	 * private classes
	 */
	private class SequenceListAdapter implements ListAdapter
	{

		@Override
		public int getCount()
		{
			// return the number of items in the list
			return Sequences.size();
		}

		@Override
		public Object getItem(int position)
		{
			// return the item at the specified position
			return Sequences.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// return the item id for the specified position
			return Sequences.get(position).ID;
		}

		@Override
		public int getItemViewType(int position)
		{
			// return the view type
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// convert view not provided use inflater to create it from the layout
			if (convertView == null)
			{
				// inflate the list entry layout to create the view
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_entry_sequence, null);
			
				// find the card view and attach a card to it.  this will update the card view
				Card card = new Card(getActivity(), R.layout.card_body_list_entry_sequence);
				CardView cardView = (CardView)convertView.findViewById(R.id.SequenceCardView);
				cardView.setCard(card);
			}
			
			// create a sequence object for easier referencing
			final Sequence sequence = Sequences.get(position);

			// get the frame count, then close the dataaccess object
			DataAccess dataAccess = new DataAccess(getActivity());
			// The count is read from the database on every bind, so it reflects the stored frames
			// even when the list itself has not been reloaded.
			int frameCount = dataAccess.GetFrameCountForSequence(sequence.ID);
			dataAccess.close();
			
			// add the first image to the thumbnail image view
			ImageView thumbnailImageView = (ImageView)convertView.findViewById(R.id.SequenceImage);
			// The bitmap is built again on every bind, including for recycled views, and each
			// build opens the database once more.
			final Bitmap thumbnail = GetFirstFrameImage(sequence, 192, 192);
			thumbnailImageView.setImageBitmap(thumbnail);

			// sequence name text view
			TextView titleTextView = (TextView)convertView.findViewById(R.id.SequenceTitleTextView);
			titleTextView.setText(sequence.Name);
						
			// frame count text view
			TextView frameCountTextView = (TextView)convertView.findViewById(R.id.SequenceFrameCountTextView);
			// A count of 1 gives "1 frame"; any other count, including 0, uses "frames".
			frameCountTextView.setText(frameCount + (frameCount == 1 ? " frame" : " frames"));
			
			// outer layout to capture clicks
			View parentLayout = convertView.findViewById(R.id.OuterLayout);
			// This is set on every bind, not only on inflation, so a recycled row captures the
			// sequence it now shows.
			parentLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// activate the action mode for the selected sequence
					final MainMenuActivity activity = (MainMenuActivity)getActivity();
					activity.ActiveSelectedSequenceActionMode(sequence);
					
					// select the list view item
					SelectListItem(view);
				}
			});
			
			// return the view
			return convertView;
		}

		@Override
		public int getViewTypeCount()
		{
			// return the number of view types
			return 1;
		}

		/**
		 * Item ids are the sequences' database IDs.
		 */
		@Override
		public boolean hasStableIds()
		{
			// return true for stable views
			return true;
		}

		@Override
		public boolean isEmpty()
		{
			// return true if sequences list is empty
			return Sequences.isEmpty();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer)
		{
			// data never changing in this view
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
			// data never changing in this view
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			// always enabled
			return true;
		}

		@Override
		public boolean isEnabled(int position)
		{
			// always enabled
			return true;
		}
		
	}
}
