/*
 * Lets the user browse and edit the frames of the static active sequence in a horizontal gallery
 * of thumbnails, with buttons to delete, edit, insert a copy, jump to the first or last frame, and
 * change the background color. The list returned by Sequence.ActiveSequence.GetFrames is the
 * shared state: the adapter reads it directly, and insert, delete and add change it, then renumber
 * it with ResetFramePositions and redraw through RefreshGrid. Thumbnails are made in two steps:
 * PreloadFramesTask loads each frame's animation objects off the UI thread, then FrameReady draws
 * a bitmap on the UI thread, caches it in ReadyImages and sets it on the frame's ImageView if one
 * is mapped. onStart rebuilds the gallery and restarts preloading; onStop cancels loading and
 * releases the cached bitmaps.
 */
package com.mitatix.stickfighter.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatix.stickfighter.R;
import com.mitatix.stickfighter.data.ApplicationUtils;
import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.dialogs.BackgroundPickerDialog;
import com.mitatix.stickfighter.sequences.DrawInformation;
import com.mitatix.stickfighter.sequences.Frame;
import com.mitatix.stickfighter.sequences.Sequence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class EditSequenceActivity extends Activity {

	/**
	 * Gallery cell size in pixels; the 75x75 thumbnails from FrameReady are stretched to fill it
	 * by the FIT_XY scale type.
	 */
	private static final int FRAME_VIEW_WIDTH = 150;
	private static final int FRAME_VIEW_HEIGHT = 150;
	private static final int FRAME_VIEW_IMAGE_WIDTH = 75;
	private static final int FRAME_VIEW_IMAGE_HEIGHT = 75;
	
	/**
	 * Only records the last clicked view; HighlightView and UnhighlightOldView change nothing
	 * visible.
	 */
	private View PreviouslySelectedView = null;
	
	private TextView FramePositionTextView;
	
	/**
	 * Filled by ImageAdapter.getView when a new view is created, so FrameReady can put a bitmap
	 * into a view that already exists.
	 */
	private HashMap<Frame, ImageView> FrameToImageViewMap = new HashMap<Frame, ImageView>();
	
	/**
	 * Rendered thumbnails by frame; getView uses them for views created after the frame was drawn.
	 */
	private HashMap<Frame, Bitmap> ReadyImages = new HashMap<Frame, Bitmap>();
	private PreloadFramesTask FrameLoadTask = null;
	
	private Gallery FrameGallery;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Every handler below dereferences the static active sequence, so the screen closes
		// instead of running without one.
		if (Sequence.ActiveSequence == null)
		{
			finish();
			return;
		}
		
		setTitle(getString(R.string.app_name) + " - " + Sequence.ActiveSequence.Name);
		
		setContentView(R.layout.edit_sequence);
		
		ApplicationUtils.IsAdVersion();
		
		// Must be looked up before InitializeFrames, which writes "1" into it.
		FramePositionTextView = (TextView)findViewById(R.id.FramePositionTextView);

		InitializeFrames();
		SetButtonClickListeners();
	}
	
	@Override
	public void onStart()
	{
	    super.onStart();
	    
	    if (Sequence.ActiveSequence == null)
		{
			finish();
			return;
		}
	    
	    // Replacing the value of an existing key is not a structural change to a HashMap, so the
	    // put inside the loop does not break the key iteration.
	    if (ReadyImages != null)
	    {
	    	for (Frame frame : ReadyImages.keySet())
	    	{
	    		Bitmap image = ReadyImages.get(frame);
	    		image.recycle();
	    		ReadyImages.put(frame, null);
	    	}
	    	
	    	ReadyImages = new HashMap<Frame, Bitmap>();
	    }
	    
	    // Passing true rebuilds the gallery with a new adapter, then PreloadFrames renders every
	    // thumbnail again.
	    RefreshGrid(true);
	    
	    PreloadFrames();
	}
	
	@Override
	public void onStop()
	{
	    super.onStop();
	    
	    if (FrameLoadTask != null)
	    {
	    	// Cancelling with true may interrupt the background loading; the field is cleared so
	    	// PreloadFrames starts a fresh task on the next onStart.
	    	FrameLoadTask.cancel(true);
	    	FrameLoadTask = null;
	    }
	    
	    if (ReadyImages != null)
	    {
	    	for (Frame frame : ReadyImages.keySet())
	    	{
	    		Bitmap image = ReadyImages.get(frame);
	    		image.recycle();
	    		ReadyImages.put(frame, null);
	    	}
	    }
	    
	    ReadyImages.clear();
	    
	    try
	    {
	    	// Views are detached from their bitmaps, and the map is kept so views created earlier
	    	// can still receive new thumbnails.
	    	Collection<ImageView> views = FrameToImageViewMap.values();
			
	    	for (ImageView view : views)
			{
				view.setImageBitmap(null);
			}
	    }
	    catch (Exception ex)
	    {	    
	    }
	}
	
	private void SetButtonClickListeners()
	{
		Button DeleteFrameButton = (Button)findViewById(R.id.DeleteFrameButton);
		DeleteFrameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				// Each button acts on the gallery's selected index, which is -1 when nothing is
				// selected; the called methods return early for negative positions.
				DeleteFrame(FrameGallery.getSelectedItemPosition());
			}
		});
		
		Button EditFrameButton = (Button)findViewById(R.id.EditFrameButton);
		EditFrameButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				EditFrame(FrameGallery.getSelectedItemPosition());
				
			}
		});
		
		Button InsertFrameButton = (Button)findViewById(R.id.InsertFrameButton);
		InsertFrameButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				InsertFrameAfterCurrentPosition(FrameGallery.getSelectedItemPosition());
				
			}
		});
		
		Button FirstFrameButton = (Button)findViewById(R.id.FirstFrameButton);
		FirstFrameButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				GoToFrame(0);				
			}
			
		});
		
		Button SetBackgroundButton = (Button)findViewById(R.id.SetBackgroundButton);
		SetBackgroundButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				OpenBackgroundDialog();
			}
		});
		
		Button LastFrameButton = (Button)findViewById(R.id.LastFrameButton);
		LastFrameButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The last index is size - 1, so with 4 frames it selects position 3.
				GoToFrame(Sequence.ActiveSequence.GetFrames(EditSequenceActivity.this).size() - 1);
			}
		});
	}
	
	/**
	 * Id passed to onCreateDialog by DeleteFrameTask; onCreateDialog shows the dialog itself
	 * before returning it.
	 */
	private final static int DELETING_FRAME_DIALOG = 1;
	
	private Dialog DeletingFrameDialog = null;
	
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    
	    ProgressDialog progressDialog;
	    
	    switch(id) {
	    case DELETING_FRAME_DIALOG:
	    	// A spinner the user cannot cancel, kept up while the deletion runs and dismissed in
	    	// onPostExecute.
	    	progressDialog = new ProgressDialog(this);
	        progressDialog.setCancelable(false);
	        progressDialog.setIndeterminate(true);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progressDialog.setProgress(0);
	        progressDialog.setMessage("Deleting frame.\nPlease wait...");
	        progressDialog.show();
	        
	        dialog = progressDialog;
	        
	        break;
	    default:
	        // Unknown ids produce no dialog.
	        dialog = null;
	    }
	    return dialog;
	}
	
	private void OpenBackgroundDialog()
	{
		// The picker starts at the sequence's current color.
		int initialColor = Sequence.ActiveSequence.GetBackgroundColor();
		
		BackgroundPickerDialog dialog = new BackgroundPickerDialog(this, initialColor);
		
		DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface dialog) {
			}
		};
		
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
			
			}
		};
		
        dialog.setOnDismissListener(onDismissListener);
        dialog.setOnCancelListener(onCancelListener);
        
        dialog.show();
	}
	
	private void GoToFrame(int framePosition)
	{
		// Returns without moving when the position is negative or the gallery is empty.
		if (framePosition < 0
				|| FrameGallery.getCount() == 0
				|| FrameGallery.getCount() < framePosition)
			return;
		
		FrameGallery.setSelection(framePosition, true);
	}
	
	private void EditFrame(int position)
	{
		if (position < 0
				|| FrameGallery.getCount() == 0
				|| FrameGallery.getCount() < position)
			return;
		
		Intent addEditGroupIntent = new Intent(this,
				EditFrameActivity.class);
		
		// The frame editor gets the frame's database ID, not its gallery index.
		addEditGroupIntent.putExtra("FrameId", Sequence.ActiveSequence.GetFrames(this).get(position).ID);
		
		startActivity(addEditGroupIntent);
	}
	
	private void InsertFrameAfterCurrentPosition(int position)
	{		
		// The position must index both the gallery and the frame list, so nothing is inserted when
		// nothing is selected.
		if (position < 0
				|| FrameGallery.getCount() == 0
				|| FrameGallery.getCount() <= position
				|| Sequence.ActiveSequence.GetFrames(this).size() <= position)
			return; 
		
		Frame frame;
		
		DataAccess dataAccess = new DataAccess(this);
		
		try {		
			// The copy is added right after the selected frame, shifting later frames up by one
			// index.
			frame = dataAccess.MakeCopyForNextPosition(Sequence.ActiveSequence.GetFrames(this).get(position));
			
			Sequence.ActiveSequence.GetFrames(this).add(position + 1, frame);
			
			// Renumbers all frames from their list order before each new position is written in a
			// single transaction.
			ResetFramePositions();
			
			dataAccess.BeginTransaction();
			
			ArrayList<Frame> frames = Sequence.ActiveSequence.GetFrames(this);
			
			for (Frame seqFrame : frames)
				dataAccess.UpdateFramePosition(seqFrame);
			
			dataAccess.CommitTransaction();
		} finally {
			dataAccess.FinishTransaction();
			dataAccess.close();
		}
		
		// Draws the new frame's thumbnail immediately and caches it for the view the refresh will
		// create.
		FrameReady(frame);
		
		RefreshGrid(false);
		
		// The new frame sits at index position + 1, shown one-based: selecting frame 1 (index 0)
		// reports position 2.
		Toast.makeText(this, "Inserted frame at position " + (position + 2), Toast.LENGTH_SHORT).show();
	}
	
	private void DeleteFrame(int position)
	{
		if (Sequence.ActiveSequence == null)
		{
			finish();
			return;
		}
		
		if (position < 0
				|| FrameGallery.getCount() == 0
				|| FrameGallery.getCount() <= position
				|| Sequence.ActiveSequence.GetFrames(this).size() <= position)
			return;
		
		DeleteFrameTask deleteTask = new DeleteFrameTask();
		// The frame is captured on the UI thread before the task starts, so the background step
		// does not read the shared list.
		deleteTask.DeletedFrame = Sequence.ActiveSequence.GetFrames(this).get(position);
		deleteTask.execute(position);
	}
	
	private void InitializeFrames()
	{
		// A sequence always has at least one frame to edit
		if (Sequence.ActiveSequence.GetFrames(this).size() == 0)
		{
			DataAccess dataAccess = new DataAccess(this);
			Sequence.ActiveSequence.GetFrames(this).add(dataAccess.CreateNewFrame(Sequence.ActiveSequence.ID, 0));
			
			dataAccess.close();
		}
		
		// Also called from RefreshGrid(true), so each call installs a fresh adapter and listeners
		// and resets the label to 1.
		FrameGallery = (Gallery)findViewById(R.id.FrameGallery);
		FrameGallery.setSpacing(10);
		FrameGallery.setAdapter(new ImageAdapter());
		
		FrameGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
			{
				// Shows the selection one-based: index 0 is displayed as 1.
				FramePositionTextView.setText(String.valueOf(parent.getSelectedItemPosition() + 1));
			}

			public void onNothingSelected(AdapterView<?> parent) {				
			}
		});
		
		FrameGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				int frameCount = Sequence.ActiveSequence.GetFrames(EditSequenceActivity.this).size();
				
				// An index at or past the end of the frame list appends a new frame instead of
				// selecting one.
				if (position >= frameCount)
				{
					AddNewFrame();
					return;
				}
				
				UnhighlightOldView();

				HighlightView(v);
			}
		});
		
		FramePositionTextView.setText(String.valueOf(1));
		
		FrameGallery.invalidate();
	}
	
	private void UnhighlightOldView()
	{
		PreviouslySelectedView = null;
	}
	
	private void HighlightView(View v)
	{
		PreviouslySelectedView = v;
	}
	
	private void RefreshGrid(boolean requeryData)
	{
		// True rebuilds the gallery, and the empty-sequence check runs again.
		if (requeryData)
			InitializeFrames();
		
		ImageAdapter adapter = (ImageAdapter)FrameGallery.getAdapter(); 
		adapter.Refresh();
	}
	
	private void ResetFramePositions()
	{
		ArrayList<Frame> frames = Sequence.ActiveSequence.GetFrames(this);
		
		int frameCount = frames.size();
		
		// Each frame's position is set to its list index, e.g. after a copy is inserted at index 1
		// in a list of 3, the four frames get 0, 1, 2, 3.
		for (int offset = 0; offset < frameCount; offset++)
			frames.get(offset).SetPosition(offset);
	}
	
	private void AddNewFrame()
	{
		if (Sequence.ActiveSequence == null)
		{
			finish();
			return;
		}
		
		DataAccess dataAccess = new DataAccess(this);
		
		// The new frame's position is the current count, so it goes after the last frame.
		Frame newFrame = dataAccess.CreateNewFrame(Sequence.ActiveSequence.ID,
				Sequence.ActiveSequence.GetFrames(this).size());
		
		dataAccess.close();
		
		Sequence.ActiveSequence.GetFrames(this).add(newFrame);
		
		ResetFramePositions();
		
		RefreshGrid(false);
		
		UnhighlightOldView();
	}
	
	/**
	 * Reads the shared frame list live, so getCount and getItem follow inserts and deletes after
	 * notifyDataSetChanged; item ids are the positions.
	 */
	public class ImageAdapter extends BaseAdapter {
		
		public void Refresh()
		{
			notifyDataSetChanged();
		}
		
		public int getCount() {
			return Sequence.ActiveSequence.GetFrames(EditSequenceActivity.this).size();
		}

		public Object getItem(int position) {
			return Sequence.ActiveSequence.GetFrames(EditSequenceActivity.this).get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			View returnView;
			
			// A recycled view is returned unchanged; only newly created views get a cached bitmap
			// and a map entry.
			if (convertView != null)
			{
				returnView = convertView;
			}
			else
			{
				ImageView imageView = CreateBaseImageView();
				
				Frame frame = Sequence.ActiveSequence.GetFrames(EditSequenceActivity.this).get(position);
				
				if (ReadyImages.containsKey(frame))
					imageView.setImageBitmap(ReadyImages.get(frame));
				
				FrameToImageViewMap.put(frame, imageView);				
				
				returnView = imageView;
			}

			return returnView;
		}
	}
	
	private ImageView CreateBaseImageView() {
		ImageView imageView = new ImageView(this);
		
		imageView.setLayoutParams(new Gallery.LayoutParams(FRAME_VIEW_WIDTH, FRAME_VIEW_HEIGHT));
		
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// The cell background comes from the first attribute of the GalleryTheme styleable, and
		// the TypedArray is recycled once read.
		TypedArray attr = obtainStyledAttributes(R.styleable.GalleryTheme);
    	imageView.setBackgroundResource(attr.getResourceId(0, 0));
    	attr.recycle();
		
		return imageView;
	}
	
	/**
	 * Takes a snapshot array of frames; each frame is published once its animation objects are
	 * loaded, so thumbnails show one by one.
	 */
	private class PreloadFramesTask extends AsyncTask<Frame, Frame, Frame[]>
	{
		@Override
		protected Frame[] doInBackground(Frame... params) {
			for (Frame frame : params)
			{
				frame.GetAnimationObjects(EditSequenceActivity.this);				
				publishProgress(frame);
			}
			
			return params;
		}
		
		@Override
		protected void onProgressUpdate(Frame... changedFrames)
		{
			// Runs on the UI thread, where FrameReady may touch views; each publishProgress call
			// sends one frame.
			FrameReady(changedFrames[0]);
		}
		
		@Override
		protected void onPostExecute(Frame[] result)
		{
		}
	}
	
	private void PreloadFrames()
	{
		// Only the newest task is kept, so an older load is cancelled before a new one starts.
		if (FrameLoadTask != null)
			FrameLoadTask.cancel(true);
		
		FrameLoadTask = new PreloadFramesTask();
		
		FrameLoadTask.execute(Sequence.ActiveSequence.GetFrames(this).toArray(new Frame[0]));
	}
	
	private void FrameReady(Frame frame)
	{
		// RGB_565 has no alpha, so the thumbnail is opaque and drawn over the sequence background
		// color.
		Bitmap bitmap = Bitmap.createBitmap(FRAME_VIEW_IMAGE_WIDTH,
				FRAME_VIEW_IMAGE_HEIGHT, Bitmap.Config.RGB_565);
		
		Canvas canvas = new Canvas(bitmap);
		
		DrawInformation drawInformation = new DrawInformation(Sequence.ActiveSequence.HeightWidthRatio, canvas);
		
		frame.Draw(this, drawInformation, canvas, false, null, true, Sequence.ActiveSequence.GetBackgroundColor());
		
		// The bitmap is cached whether or not a view exists yet, so a later getView can still show
		// it.
		if (FrameToImageViewMap.containsKey(frame))
		{
			FrameToImageViewMap.get(frame).setImageBitmap(bitmap);
			RefreshGrid(false);
		}
		
		ReadyImages.put(frame, bitmap);
	}
	
	private class DeleteFrameTask extends AsyncTask<Integer, Frame, Integer> {
		
		private Frame DeletedFrame;
		
		@Override
		protected void onPreExecute()
		{
			DeletingFrameDialog = onCreateDialog(DELETING_FRAME_DIALOG);
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			
			int position = params[0];
			
			// The frame is taken out of the shared list on the UI thread once the task finishes,
			// and the UI renumbers positions then.
			Frame deletedFrame = DeletedFrame;
			
			DataAccess dataAccess = new DataAccess(EditSequenceActivity.this);
			
			try {			
				dataAccess.BeginTransaction();
				
				dataAccess.DeleteFrame(deletedFrame);
				
				dataAccess.CommitTransaction();
			} finally {
				dataAccess.FinishTransaction();
				dataAccess.close();
			}
			
			return position;
		}
		
		@Override
		protected void onPostExecute(Integer position)
		{					
			// intValue makes this call remove by index; the boxed Integer would call
			// remove(Object) and look for an Integer in the frame list.
			Sequence.ActiveSequence.GetFrames(EditSequenceActivity.this).remove(position.intValue());
			
			ResetFramePositions();
			
			RefreshGrid(false);
			
			if (DeletingFrameDialog != null)
				DeletingFrameDialog.dismiss();
			
			// Reports the removed slot one-based: index 2 is shown as position 3.
			Toast.makeText(EditSequenceActivity.this, "Deleted frame from position " + (position + 1), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Saves the color to the database and the sequence, then discards every thumbnail and view
	 * mapping so all frames are drawn again with the new background.
	 */
	public void SaveBackgroundColor(int currentColor)
	{
		DataAccess dataAccess = new DataAccess(this);
		
		dataAccess.SaveBackgroundColor(Sequence.ActiveSequence.ID, currentColor);
		
		dataAccess.close();
		
		Sequence.ActiveSequence.SetBackgroundColor(currentColor);
		
		if (ReadyImages != null)
	    {
	    	for (Frame frame : ReadyImages.keySet())
	    	{
	    		Bitmap image = ReadyImages.get(frame);
	    		image.recycle();
	    		ReadyImages.put(frame, null);
	    	}
	    }
		
		ReadyImages.clear();
		
		try
		{
			Collection<ImageView> views = FrameToImageViewMap.values();
			
			for (ImageView view : views)
			{
				view.setImageBitmap(null);
			}
			
			// The map is emptied because the rebuild that follows creates new views through a new
			// adapter.
			FrameToImageViewMap.clear();
			
			FrameToImageViewMap = new HashMap<Frame, ImageView>();
		}
		catch (Exception ex)
		{
			
		}
	    
	    RefreshGrid(true);
	    
	    PreloadFrames();
	}
}
