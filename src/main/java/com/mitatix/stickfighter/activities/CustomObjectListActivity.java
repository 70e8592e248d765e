/*
 * Shows every stored sequence as a list row with a thumbnail of its first frame and its frame
 * count. On each start it clears the shared active sequence and, when a reload is flagged, reads
 * all sequences from DataAccess. If there are none the activity finishes; otherwise a background
 * task shows a spinner, renders a 150x150 thumbnail and counts frames for each sequence into two
 * maps, then binds ImageAndTextAdapter to the list. Tapping a row, or launching with a
 * "SequenceId" extra, opens SequenceActionActivity for that sequence and flags a reload for the
 * return.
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

public class CustomObjectListActivity extends Activity {

	private SequenceCollection Sequences = null;
	
	/**
	 * Both maps are keyed by the Sequence objects of the current collection and rebuilt on each
	 * load; a sequence with no count shows "?" in its row.
	 */
	private HashMap<Sequence, Integer> FrameCountForSequences = new HashMap<Sequence, Integer>();
	
	private HashMap<Sequence, Bitmap> FirstImagesForSequences = new HashMap<Sequence, Bitmap>();
	
	private static final int LOADING_SEQUENCES_DIALOG = 0;
	
	/**
	 * Starts true so the first onStart loads; a row click sets it again so coming back reloads.
	 */
	private boolean ShouldRefreshSequences = true;
	/**
	 * True only when launched with a sequence id, which forces one extra reload after that
	 * sequence's screen returns.
	 */
	private boolean PassedThrough = false;
	/**
	 * Picks between the "Loading" and "Refreshing" spinner text.
	 */
	private boolean FirstLoad = true;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.sequence_image_list);
        
		long sequenceId = this.getIntent().getLongExtra("SequenceId", -1L);
		
		// The default of -1 means no id was passed, so only ids of 0 or more open a sequence
		// directly.
		if (sequenceId > -1L) {
			PassedThrough = true;
			
			Intent i = new Intent();
			i.setClass(this, SequenceActionActivity.class);
			i.putExtra("SequenceId", sequenceId);
			
			int requestCode = 0;
			startActivityForResult(i, requestCode);
		}
    }
	
	@Override
	protected void onStart() {
		
		super.onStart();
		
		// The finally clears the shared static reference even when releasing it throws.
		if (Sequence.ActiveSequence != null) {
			try {
				Sequence.ActiveSequence.ReleaseResources();
			} catch (Exception e) { 
				e.printStackTrace();
			} finally {
				Sequence.ActiveSequence = null;
			}
		}
		
		// Only one flag is cleared per start. Launched with an id, both are true: the first
		// onStart clears ShouldRefreshSequences and loads, and the onStart on return clears
		// PassedThrough and loads again.
		if (ShouldRefreshSequences || PassedThrough) {
			if (ShouldRefreshSequences)
				ShouldRefreshSequences = false;
			else if (PassedThrough)
				PassedThrough = false;
			LoadSequences();
		}
	}
	
	private Frame GetFirstFrame(Sequence sequence) {
		
		// Each call opens its own DataAccess and closes it after the frame's animation objects are
		// read, so those must be fetched before close.
		DataAccess data = new DataAccess(this);
		Frame frame = data.GetFrameForSequenceAtPosition(sequence.ID, 0);
		if (frame != null)
			frame.GetAnimationObjects(data);
		data.close();
		
		return frame;
	}
	
	private Bitmap GetFirstFrameImage(Sequence sequence, int width, int height) {
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// The light gray fill is what the thumbnail keeps when there is no first frame or drawing
		// throws.
		canvas.drawColor(Color.LTGRAY);
		
		try {
			Frame firstFrame = this.GetFirstFrame(sequence);
			if (firstFrame != null) {
				// The frame background paint is static and shared, so its colour is set to this
				// sequence's before each draw.
				Frame.BACKGROUND_PAINT.setColor(sequence.GetBackgroundColor());
				firstFrame.Draw(this, 
						new DrawInformation(sequence.HeightWidthRatio, canvas), 
						canvas, false, null, true, sequence.GetBackgroundColor());
			}
		} catch (Exception e) {
			// Do nothing.  This is just a default background. 
		}
		
		return bitmap;
	}
	
	private int GetSequenceFrameCount(Sequence sequence) {
		
		DataAccess data = new DataAccess(this);
		int numFrames = data.GetFrameCountForSequence(sequence.ID);
		
		data.close();
		
		return numFrames;
	}
	
	/**
	 * Create the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog;
		
		switch (id) {
		
		case LOADING_SEQUENCES_DIALOG:
			
			dialog = new ProgressDialog(this);
			
			dialog.setCancelable(false);
			
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
			((ProgressDialog)dialog).setProgress(0);
			
			// The message is fixed when the dialog is built, from FirstLoad at that moment.
			String message = FirstLoad ? "Loading animations.\nPlease wait..." : "Refreshing animations.\nPlease wait...";
			((ProgressDialog)dialog).setMessage(message);
			
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// A dim amount of 0 leaves the list behind the spinner undimmed.
			lp.dimAmount = 0.0f;
			dialog.getWindow().setAttributes(lp);
			
			// The dialog is shown here and returned to the caller, which holds it and dismisses it
			// later.
			dialog.show();
			break;
		
		default:
			dialog = null;
			break;
		}
	    return dialog;
	}
	
	private void LoadSequences() {
		
		this.Sequences = this.GetAllSequences();
		
		// With no sequences the activity closes and no background task starts.
		if (this.Sequences.GetSequenceCount() == 0) {
			finish();
		}
		else {
			
			LoadSequencesAsyncTask asyncTask= 
					new LoadSequencesAsyncTask();
			asyncTask.execute();
		}
	}
	
	private SequenceCollection GetAllSequences() {
		
    	DataAccess data = new DataAccess(this);
    	Sequence[] sequences = data.GetAllSequences().toArray(new Sequence[0]);
    	data.close();
    	
    	return new SequenceCollection(sequences);
	}
	
	public class ImageAndTextAdapter extends BaseAdapter {
		
		private LayoutInflater Inflater = null;
		
		public ImageAndTextAdapter(Context c) {
			Inflater = (LayoutInflater)getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getCount() {
			return Sequences.GetSequenceCount();
		}
		
		/**
		 * Rows carry no item object or id; the click handler looks the sequence up by position.
		 */
		public Object getItem(int position) {
			return null;
		}
		
		public long getItemId(int position) {
			return 0;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			View view = Inflater.inflate(R.layout.sequence_list_entry, null);
			holder = new ViewHolder();
			holder.Text = (TextView) view.findViewById(R.id.text);
			holder.Image = (ImageView) view.findViewById(R.id.image);
			view.setTag(holder);
			
			Sequence sequence = 
					Sequences.GetSequenceAtPosition(position);
			
			Integer frameCount = 
					FrameCountForSequences == null || sequence == null ? 
							null : 
							FrameCountForSequences.get(sequence);
			
			String frameCountString = frameCount == null ? 
					"?" : 
					String.valueOf(frameCount);
			
			StringBuffer formattedName = new StringBuffer();
			formattedName.append("<big>").append(sequence.Name).append("</big>")
				.append("<br /><br />");
			// Only a count of exactly "1" reads "frame"; an unknown count gives "? frames".
			formattedName.append("<small>").append(frameCountString)
				.append(frameCountString.equals("1") ? " frame" : " frames")
					.append("</small>");
			
			holder.Text.setText(Html.fromHtml(formattedName.toString()));
			holder.Image.setImageBitmap(FirstImagesForSequences.get(sequence));
			
			return view;
		}
	}
	
	/**
	 * Container class to help hold rendered views.
	 */
	private static class ViewHolder {
		public TextView Text;
		public ImageView Image;
	}
	
	private class SequenceCollection {
		
		private ArrayList<Sequence> Sequences = new ArrayList<Sequence>();
		
		/**
		 * The array's sequences are copied into a new list in the same order.
		 */
		public SequenceCollection(Sequence[] sequences) {
			
			for (Sequence sequence: sequences) {
				this.Sequences.add(sequence);
			}
		}
		
		public int GetSequenceCount() {
			return this.Sequences.size();
		}
		
		public Sequence GetSequenceAtPosition(int position) {
			return this.Sequences.get(position);
		}
		
		/**
		 * Appends the sequence and inserts its name at the matching last index of
		 * SequenceListView's adapter, which must be an ArrayAdapter of strings.
		 */
		public void AddSequence(Sequence sequence) {
			
			Sequences.add(sequence);
			
			ListView list = 
					(ListView) 
						findViewById(R.id.SequenceListView);
			@SuppressWarnings("unchecked")
			ArrayAdapter<String> adapter = 
					(ArrayAdapter<String>) list.getAdapter();
		
			adapter.insert(sequence.Name, this.Sequences.size() - 1);
		}
	}
	
	private class LoadSequencesAsyncTask extends AsyncTask<Long, Long, Long> {
		
		private Dialog LoadingSequencesDialog = null;
		
		protected void onPreExecute() {
			
			// Runs on the UI thread before the background work, so the spinner is up before
			// loading begins.
			LoadingSequencesDialog = onCreateDialog(LOADING_SEQUENCES_DIALOG);
		}
		
		protected Long doInBackground(Long... data) {
			
			// Fresh maps replace the old ones, so entries for sequences from an earlier load do
			// not remain.
			FirstImagesForSequences = new HashMap<Sequence, Bitmap>();
			FrameCountForSequences = new HashMap<Sequence, Integer>();
			
			for (int i = 0; i < Sequences.GetSequenceCount(); i++) {
				
				Sequence sequence = Sequences.GetSequenceAtPosition(i);
				
				// Get the first frame's image and persist it 
				//for later reference.
				Bitmap image = GetFirstFrameImage(sequence, 150, 150);
				FirstImagesForSequences.put(sequence, image);
				
				// Get the frame count for the sequence and persist it for 
				// later reference.
				int numFrames = GetSequenceFrameCount(sequence);
				FrameCountForSequences.put(sequence, numFrames);
			}
			
			// The result is not used; onPostExecute ignores its argument.
			return 0L;
		}
		
		protected void onProgressUpdate(Long... values) {
			
		}
		
		protected void onPostExecute(Long nextFrameId) {
			
			// Wire up listview.

			ListView list =	(ListView) findViewById(R.id.SequenceImageListView);
			
			// A new adapter is built on every load, reading the maps filled above.
			ImageAndTextAdapter imageAndTextAdapter = new ImageAndTextAdapter(
					CustomObjectListActivity.this);
	        
			list.setAdapter(imageAndTextAdapter);
			
	        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  

	        	// When a sequence is selected, open 
				// "SequenceActionActivity" and allow the user to edit 
				// or play it.
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					
					// Marks the list for reload when the user comes back from the opened sequence.
					ShouldRefreshSequences = true;
					
					Intent i = new Intent(v.getContext(), SequenceActionActivity.class);
					i.putExtra("SequenceId", Sequences.GetSequenceAtPosition(position).ID);
					startActivity(i);
				}
	        });
	        
	        // Dismissed only after the list is wired, and FirstLoad is cleared so later loads say
	        // "Refreshing".
	        LoadingSequencesDialog.dismiss();
	        
	        FirstLoad = false;
		}
	}
}
