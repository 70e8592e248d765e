/*
 * Shows each stored sequence as a row with a thumbnail of its first frame and a frame count. Each
 * onStart releases the shared active sequence and, when a flag asks for it, reloads the sequences
 * from DataAccess. An AsyncTask then renders the thumbnails and counts the frames in the
 * background, and finally attaches the adapter and click listener. The adapter reads the two maps
 * that task fills, keyed by Sequence. A SequenceId extra sends the user straight to
 * SequenceActionActivity, and the list reloads once they come back.
 */
package com.mitatix.stickfighter.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.sequences.DrawInformation;
import com.mitatix.stickfighter.sequences.Frame;
import com.mitatix.stickfighter.sequences.Sequence;

import java.util.ArrayList;
import java.util.HashMap;

public class SequenceImageListActivity extends Activity
{
	/**
	 * Passed straight to onCreateDialog by the loading task rather than through showDialog.
	 */
	private static final int LOADING_SEQUENCES_DIALOG = 0;
	/**
	 * Replaced on each LoadSequences and read by the adapter, the background task and the click
	 * listener; it stays null until the first onStart loads it.
	 */
	private SequenceCollection Sequences = null;
	/**
	 * The task builds both of these maps again on every run, and rows whose sequence has no entry
	 * yet show placeholders.
	 */
	private HashMap<Sequence, Integer> FrameCountForSequences = new HashMap<Sequence, Integer>();
	private HashMap<Sequence, Bitmap> FirstImagesForSequences = new HashMap<Sequence, Bitmap>();
	/**
	 * Starts true so the first onStart loads. A row click sets it again, so coming back from
	 * SequenceActionActivity reloads.
	 */
	private boolean ShouldRefreshSequences = true;
	/**
	 * Set when onCreate forwards straight to a sequence, so the trip back triggers one more
	 * reload.
	 */
	private boolean PassedThrough = false;
	/**
	 * Picks the "Loading" or "Refreshing" dialog text; it is cleared after the first task
	 * completes.
	 */
	private boolean FirstLoad = true;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sequence_image_list);
        
        Intent intent = getIntent();
              
        // -1 means no extra was given; any ID of 0 or more skips the list and opens that
        // sequence's action screen.
        long passthroughSequenceId = intent.getLongExtra("SequenceId", -1);
        if (passthroughSequenceId > -1)
        {
        	PassedThrough = true;
        	
        	Intent i = new Intent();
        	i.setClass(this, SequenceActionActivity.class);
        	i.putExtra("SequenceId", passthroughSequenceId);
        	int result = 0;
        	startActivityForResult(i, result);
        }
    }

	@Override
	protected void onStart()
	{
		super.onStart();
		
		// The finally block clears the shared reference even when the release throws, so no later
		// screen sees a half-released sequence.
		if (Sequence.ActiveSequence != null)
		{
			try 
			{
				Sequence.ActiveSequence.ReleaseResources();
			} 
			catch (Exception e)
			{					
				e.printStackTrace();
			}
			finally
			{
				Sequence.ActiveSequence = null;
			}
		}
		
		// Example of a forwarded start: the first onStart clears ShouldRefreshSequences and loads,
		// leaving PassedThrough true. The onStart on return then clears PassedThrough and loads
		// again; later returns without a row click do nothing.
		if (ShouldRefreshSequences || PassedThrough)
		{
			if (ShouldRefreshSequences)
				ShouldRefreshSequences = false;
			else if (PassedThrough)
				PassedThrough = false;
			
			LoadSequences();
		}
	}
	
	/**
	 * The animation objects are loaded through the same DataAccess before it is closed. The method
	 * returns null when the sequence has no frame at position 0.
	 */
	private Frame GetFirstFrame(Sequence sequence)
	{
		DataAccess dataAccess = new DataAccess(this);
        Frame firstFrame = dataAccess.GetFrameForSequenceAtPosition(sequence.ID, 0);
        
        if (firstFrame != null)
        	firstFrame.GetAnimationObjects(dataAccess);
        
        dataAccess.close();
        
        return firstFrame;
	}
	
	/**
	 * Always returns a light-gray bitmap, and any drawing error is swallowed, so a sequence that
	 * can't be drawn shows as a plain gray square.
	 */
	private Bitmap GetFirstFrameImage(Sequence sequence, int width, int height)
	{
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(image);
		c.drawColor(Color.LTGRAY);
		
		try
		{
	        Frame firstFrame = GetFirstFrame(sequence);
	        
	        if (firstFrame != null)
	        {
	        	// BACKGROUND_PAINT is a static field shared by all Frames, so it is set to this
	        	// sequence's colour before every draw.
	        	Frame.BACKGROUND_PAINT.setColor(sequence.GetBackgroundColor());
	        	firstFrame.Draw(this, new DrawInformation(sequence.HeightWidthRatio, c), c, false, null, true, sequence.GetBackgroundColor());
	        }
		}
		catch (Exception e) { }
        
        return image;
	}
	
	private int GetSequenceFrameCount(Sequence sequence)
	{
		DataAccess dataAccess = new DataAccess(this);
		int numFrames = dataAccess.GetFrameCountForSequence(sequence.ID);
        
	    dataAccess.close();
        
		return numFrames;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		ProgressDialog dialog = null;
		
		switch (id) 
		{

		case LOADING_SEQUENCES_DIALOG:
			dialog = new ProgressDialog(this);
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setProgress(0);
			dialog.setMessage(FirstLoad ? "Loading animations.\nPlease wait..." : "Refreshing animations.\nPlease wait...");
			
			// A dim amount of 0 leaves the list behind the spinner undarkened.
			WindowManager.LayoutParams l = dialog.getWindow().getAttributes();
			l.dimAmount = 0.0f;
			dialog.getWindow().setAttributes(l);
			dialog.show();
			break;
			
		default:
			dialog = null;
		}
		
		return dialog;
	}
	
	private void LoadSequences()
	{
		Sequences = GetAllSequences();
		// An adapter already attached reads the new collection, so the list is told at once.
		BaseAdapter attachedAdapter = (BaseAdapter)((ListView)findViewById(R.id.SequenceImageListView)).getAdapter();
		if (attachedAdapter != null)
			attachedAdapter.notifyDataSetChanged();
    	  	
    	// With no sequences the activity finishes at once and no loading task or dialog is
    	// started.
    	if (Sequences.GetSequenceCount() == 0)
    	{
    		finish();
    	}
    	else
    	{
    		new LoadSequencesAsyncTask().execute();
    	}
	}
	
	private SequenceCollection GetAllSequences()
	{
		DataAccess dataAccess = new DataAccess(this);
        Sequence[] sequences = dataAccess.GetAllSequences().toArray(new Sequence[0]);
        dataAccess.close();
        
        return new SequenceCollection(sequences);
	}
	
	/**
	 * Gives positional access to the loaded sequences. AddSequence appends the sequence and
	 * inserts its name at the matching index of SequenceListView's ArrayAdapter.
	 */
	private class SequenceCollection
	{
		private ArrayList<Sequence> Sequences = new ArrayList<Sequence>();
		
		public SequenceCollection(Sequence[] sequences)
		{
			for (Sequence sequence : sequences)
				Sequences.add(sequence);
		}
		
		public int GetSequenceCount() { return Sequences.size(); }
		public Sequence GetSequenceAtPosition(int position) { return Sequences.get(position); }
		
		public void AddSequence(Sequence sequence)
		{
			Sequences.add(sequence);
			
			ListView listView = ((ListView)findViewById(R.id.SequenceListView));
			@SuppressWarnings("unchecked") ArrayAdapter<String> arrayAdapter = (ArrayAdapter<String>)listView.getAdapter();
			arrayAdapter.insert(sequence.Name, Sequences.size() - 1);
		}
	}

	/**
	 * Holds a row's views and is stored as the row's tag.
	 */
	private static class ViewHolder 
	{
        public TextView Text;
        public ImageView Image;
    }

	public class ImageAndTextAdapter extends BaseAdapter 
	{
		private LayoutInflater Inflater = null;

		public ImageAndTextAdapter(Context c) 
		{
			Inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The count follows Sequences right away, so right after a reload the rows show "?" and no
		 * image until the task replaces the maps.
		 */
		public int getCount() { return Sequences.GetSequenceCount(); }
		public Object getItem(int position) { return null; }
		public long getItemId(int position) { return 0; }

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = Inflater.inflate(R.layout.sequence_list_entry, null);
			ViewHolder holder = new ViewHolder();
			holder.Text = (TextView)view.findViewById(R.id.text);
			holder.Image = (ImageView)view.findViewById(R.id.image);
			view.setTag(holder);

			Sequence sequence = Sequences.GetSequenceAtPosition(position);
			
			String frameCountDescription = null;
			Integer frameCount = null;
			
			if (FrameCountForSequences != null && sequence != null)
				frameCount = FrameCountForSequences.get(sequence);
			if (frameCount == null)
				frameCountDescription = "?";
			else
				frameCountDescription = String.valueOf(frameCount);
			
			StringBuilder titleBuffer = new StringBuilder();
			titleBuffer.append("<big>").append(sequence.Name).append("</big><br /><br />");
			// Only the exact text "1" is singular; "0" and "?" both read "frames".
			titleBuffer.append("<small>").append(frameCountDescription).append(frameCountDescription.equals("1") ? " frame" : " frames").append("</small>");
			holder.Text.setText(Html.fromHtml(titleBuffer.toString()));
			
			// A sequence without a rendered thumbnail gives null, which leaves the image empty.
			holder.Image.setImageBitmap(FirstImagesForSequences.get(sequence));
			
			return view;
		}
	}
	
	/**
	 * The stages run in order: onPreExecute shows the spinner on the UI thread, doInBackground
	 * fills the maps, and onPostExecute attaches the adapter and dismisses the spinner.
	 */
	private class LoadSequencesAsyncTask extends AsyncTask<Long, Long, Long>
	{
		private Dialog LoadingSequencesDialog = null;

		@Override
		protected void onPreExecute()
		{
			LoadingSequencesDialog = onCreateDialog(LOADING_SEQUENCES_DIALOG);
		}

		@Override
		protected Long doInBackground(Long... arg0) 
		{
			// New maps are assigned before they are filled, so rows drawn during the task find no
			// entries and show placeholders instead of old data.
			FirstImagesForSequences = new HashMap<Sequence, Bitmap>();
			FrameCountForSequences = new HashMap<Sequence, Integer>();
			
			for (int i=0; i<Sequences.GetSequenceCount(); i++)
			{
				Sequence sequence = Sequences.GetSequenceAtPosition(i);
				
				// Each thumbnail is 150 by 150 pixels in RGB_565, drawn as described in
				// GetFirstFrameImage.
				Bitmap firstFrame = GetFirstFrameImage(sequence, 150, 150);
				FirstImagesForSequences.put(sequence, firstFrame);
				
				int sequenceFrameCount = GetSequenceFrameCount(sequence);
				FrameCountForSequences.put(sequence, sequenceFrameCount);
			}
			
			return Long.valueOf(0);
		}
		
		@Override
		protected void onProgressUpdate(Long... values)
		{
			
		}

		@Override
		protected void onPostExecute(Long result)
		{
			ListView listView = ((ListView)findViewById(R.id.SequenceImageListView));
			// A new adapter is attached after every load, so the rows read the maps this run just
			// filled.
			listView.setAdapter(new ImageAndTextAdapter(SequenceImageListActivity.this));
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
				{
					// Makes the next onStart, on coming back from the sequence, reload the list.
					ShouldRefreshSequences = true;
			    	Intent intent = new Intent(v.getContext(), SequenceActionActivity.class);
			    	intent.putExtra("SequenceId", Sequences.GetSequenceAtPosition(position).ID);
			    	startActivity(intent);
				}
			});
			
			LoadingSequencesDialog.dismiss();
			FirstLoad = false;
		}
	}
}
