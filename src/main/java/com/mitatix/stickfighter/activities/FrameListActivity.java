/*
 * Shows the frames of the shared, static Sequence.ActiveSequence as pages of thumbnail grids in a
 * ViewPager, and offers menu actions to change the background color, preview the animation, encode
 * the frames into an MPEG video through native ffmpeg calls, or write them as XML zipped into an
 * .sfa file for sending. onStart either loads the sequence and its frames through DataAccess,
 * using a background task for the frames, or reuses the sequence already held in memory. Every
 * load or change ends in UpdateViewPager, which installs a fresh FramePagerAdapter. The two export
 * tasks read the same static sequence on worker threads, report progress to a ProgressDialog, and
 * return an ExportResult whose Message is either an error text or the path of the written file. An
 * action mode started through StartActionMode is tracked so it can be closed when the page changes
 * or the activity starts again.
 */
package com.mitatix.stickfighter.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.data.StringUtils;
import com.mitatix.stickfighter.dialog.BackgroundPickerDialog;
import com.mitatix.stickfighter.dialog.DialogUtil;
import com.mitatix.stickfighter.dialog.VideoSettingsDialog;
import com.mitatix.stickfighter.fragment.FrameThumbnailGridFragment;
import com.mitatix.stickfighter.io.ExportResult;
import com.mitatix.stickfighter.sequences.DrawInformation;
import com.mitatix.stickfighter.sequences.DrawableFrame;
import com.mitatix.stickfighter.sequences.Frame;
import com.mitatix.stickfighter.sequences.Sequence;
import com.mitatix.stickfighter.swig.StickFighterModule;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Implements VideoSettingsReadyListener so the VideoSettingsDialog opened from the menu can hand
 * back the chosen width, height, interpolation count and frame rate, which start the video export.
 */
public class FrameListActivity extends SherlockFragmentActivity implements VideoSettingsDialog.VideoSettingsReadyListener
{
	/**
	 * The one contextual action mode currently open, or null when none is; it is finished and
	 * cleared on every page change and in onStart.
	 */
	private ActionMode ActiveActionMode = null;
	/**
	 * The task references are kept only so onDestroy can cancel whichever tasks are still running.
	 */
	private AsyncTask<Long, Frame, ArrayList<Frame>> LoadFramesTask = null;
	private AsyncTask<Integer, Integer, ExportResult> ExportVideoTask = null;
	private AsyncTask<Long, Integer, ExportResult> ExportSfaTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);		// apply the Sherlock theme before creating the views
		super.onCreate(savedInstanceState);
		// The up arrow reports android.R.id.home, which onOptionsItemSelected handles by finishing
		// the activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_frame_list);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The item ids 0 to 6 are matched by the switch in onOptionsItemSelected, so changing an
		// id here needs the matching case changed. Only the first two items carry
		// SHOW_AS_ACTION_ALWAYS; the rest have only the with-text flag, which keeps them in the
		// overflow menu.
		menu.add(0, 0, 0, "Set background").setIcon(R.drawable.ic_action_picture).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, 1, 1, "Preview").setIcon(R.drawable.ic_action_play_over_video).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, 2, 2, "Save as video").setIcon(R.drawable.ic_action_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, 3, 3, "Share with other users").setIcon(R.drawable.ic_action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, 5, 5, "How to").setIcon(R.drawable.ic_action_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, 6, 6, "About").setIcon(R.drawable.ic_action_about).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Starts as true and becomes false only in the default branch, so ids this activity does
		// not know are passed on to the framework.
		boolean handled = true;
		
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
			case 0:
				OpenBackgroundColorDialog();
				break;			
			case 1:
				PreviewAnimation();
				break;
			case 2:
				ShowVideoSettingsDialog();
				break;
			case 3:
				// Started with no arguments because ExportToEmail reads Sequence.ActiveSequence
				// directly; the reference is kept for cancellation in onDestroy.
				ExportSfaTask = new ExportSfaToEmailAsyncTask().execute();
				break;
			case 4:
				break;
			case 5:
				DialogUtil.ShowInfoDialog("How to...", R.string.how_to, FrameListActivity.this);
				break;
			case 6:
				DialogUtil.ShowInfoDialog("About...", R.string.about, FrameListActivity.this);
				break;
			default:
				handled = false;
				break;
		}
		
		return handled;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// kill any open action mode
		if (ActiveActionMode != null)
		{
			ActiveActionMode.finish();
			ActiveActionMode = null;
		}
		
		// load frames or use active in-memory sequence
		if (Sequence.ActiveSequence == null)
		{
			long sequenceId = getIntent().getLongExtra("SequenceId", -1);
			
			// load sequence entity
			DataAccess dataAccess = new DataAccess(this);
			// The sequence entity is read synchronously on the UI thread because setTitle below
			// needs its Name at once; only the frames are loaded in the background.
			Sequence.ActiveSequence = dataAccess.GetSequenceById(sequenceId);
			dataAccess.close();
			
			// load frames
			LoadFramesTask = new LoadFramesAsyncTask().execute();
		}
		else
		{
			// Reusing the in-memory frames shows edits made elsewhere without reading storage
			// again.
			UpdateViewPager(Sequence.ActiveSequence.GetFrames(this));
		}
		
		// Runs on both branches, so the title appears while the frames are still loading.
		setTitle(Sequence.ActiveSequence.Name);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// The load task is cancelled with interruption allowed, while the export tasks use
		// cancel(false) and stop only at their own isCancelled checks. A cancelled AsyncTask does
		// not run onPostExecute, so no result dialogs appear after the activity is gone.
		if (LoadFramesTask != null && !LoadFramesTask.isCancelled())
		{
			LoadFramesTask.cancel(true);
			LoadFramesTask = null;
		}
		
		if (ExportVideoTask != null && !ExportVideoTask.isCancelled())
		{
			ExportVideoTask.cancel(false);
			ExportVideoTask = null;
		}
		if (ExportSfaTask != null && !ExportSfaTask.isCancelled())
		{
			ExportSfaTask.cancel(false);
			ExportSfaTask = null;
		}
	}
	
	
	
	
	
	private void OpenBackgroundColorDialog()
	{
		// The dialog starts at the current color; a new value comes back later through
		// SaveBackgroundColor.
		BackgroundPickerDialog dialog = new BackgroundPickerDialog(this, Sequence.ActiveSequence.GetBackgroundColor());
		dialog.show();
	}
	
	
	/**
	 * Called from BackgroundPickerDialog after hitting "save"
	 * @param color The new background color to save for the animation
	 */
	public void SaveBackgroundColor(int color)
	{
		// save new background color
		DataAccess dataAccess = new DataAccess(this);
		// The color is saved to storage first and then mirrored in memory; the pager is rebuilt so
		// every thumbnail redraws with the new background.
		dataAccess.SaveBackgroundColor(Sequence.ActiveSequence.ID, color);
		dataAccess.close();
		
		Sequence.ActiveSequence.SetBackgroundColor(color);
		UpdateViewPager(Sequence.ActiveSequence.GetFrames(this));	// update UI
	}
	
	
	private void PreviewAnimation()
	{
		// A sequence with no frames gets only a short toast; otherwise the preview activity opens
		// with an intent that carries no extras.
		if (Sequence.ActiveSequence.GetFrames(this).size() == 0)
		{
			Toast toast = Toast.makeText(this, "Animations without any frames cannot be viewed", Toast.LENGTH_SHORT);
			toast.show();
		}
		else
		{
			Intent activityIntent = new Intent(this, ViewSequenceActivity.class);
			startActivity(activityIntent);
		}
	}


	/**
	 * Each call installs a new FramePagerAdapter rather than notifying the old one, so every page
	 * fragment is recreated and reads the frames again from Sequence.ActiveSequence. The page
	 * listener is set again together with the adapter.
	 */
	private void UpdateViewPager(List<Frame> frames)
	{
		FramePagerAdapter pagerAdapter;
		
		// assign/update the page adapter
		ViewPager framePager = (ViewPager)findViewById(R.id.FrameViewPager);
		pagerAdapter = new FramePagerAdapter(getSupportFragmentManager());
		framePager.setAdapter(pagerAdapter);
		
		framePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			public void onPageScrollStateChanged(int state)
			{
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			// A selection made on one page would otherwise stay active while another page is
			// shown, so any open action mode is finished here.
			public void onPageSelected(int position)
			{
				// kill any action mode
				if (ActiveActionMode != null)
				{
					ActiveActionMode.finish();
					ActiveActionMode = null;
				}
			}
		});
	}
	
	
	/**
	 * Keeps the current adapter, so UpdateViewPager must have run first or getAdapter returns
	 * null. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged recreates every
	 * page and recomputes getCount, which picks up frames that were added or removed.
	 */
	public void ForceViewPagerRefresh()
	{
		ViewPager framePager = (ViewPager)findViewById(R.id.FrameViewPager);
		framePager.getAdapter().notifyDataSetChanged();
	}
	
	public void StartActionMode(ActionMode.Callback callback)
	{
		// The returned mode is stored so page changes and onStart can finish it later.
		ActiveActionMode = startActionMode(callback);
	}
	
	private void ShowVideoSettingsDialog()
	{
		// Both the mounted and the shared external storage states are accepted before the frame
		// count is checked.
		String state = Environment.getExternalStorageState();
	    if(!(state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_SHARED)))
	    {
	        Toast.makeText(this, "Error: SD card is not available.", Toast.LENGTH_LONG).show();
	    }
		else if (Sequence.ActiveSequence.GetFrames(this).size() < 5)
		{
			Toast.makeText(this, "A minimum of 5 key frames is required to export to video", Toast.LENGTH_LONG).show();
		}
		else
		{
			// This activity is passed as the listener, so the dialog's result arrives in
			// VideoSettingsReady.
			VideoSettingsDialog dialog = new VideoSettingsDialog(this, this);
			dialog.show();
		}
	}
	
	
	@Override
	public void VideoSettingsReady(int width, int height, int interpolatedFramesCount, int framesPerSecond)
	{
		// save animation as a video
		ExportVideoTask = new ExportVideoAsyncTask().execute(width, height, interpolatedFramesCount, framesPerSecond);
	}
	

	/**
	 * Loaded once when the class is first initialized, before any export task can call the native
	 * encoding functions.
	 */
	static
	{
	    try
		{
	    	System.loadLibrary("ffmpeg");
		}
	    catch (Exception e)
		{
	    	e.printStackTrace();
		}	
	}
	
	
	///////////////////
	// ASYNC TASKS
	///////////////////
	
	private class LoadFramesAsyncTask extends AsyncTask<Long, Frame, ArrayList<Frame>>
	{
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute whether or not loading succeeded.
		 */
		private ProgressDialog LoadingFramesDialog;
				
		@Override
		protected void onPreExecute()
		{
			LoadingFramesDialog = DialogUtil.ShowIndeterminateDialog(FrameListActivity.this, "Loading frames.\nPlease wait...");
		}
		
		@Override
		protected ArrayList<Frame> doInBackground(Long... sequenceID)
		{
			ArrayList<Frame> frames;
			
			try
			{
				// load frames
				DataAccess dataAccess = new DataAccess(FrameListActivity.this);
				// Runs on a worker thread; any exception turns the result into null, and
				// onPostExecute then leaves the sequence and the pager unchanged.
				frames = dataAccess.BulkLoadFrames(Sequence.ActiveSequence.ID);
				dataAccess.close();
			}
			catch(Exception e)
			{
				frames = null;
			}

			return frames;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Frame> frames)
		{
			LoadingFramesDialog.dismiss();
			
			if (frames != null)
			{
				// The loaded list replaces the sequence's frame list before the empty check below
				// reads it.
				Sequence.ActiveSequence.SetFrames(frames);
				
				// add first frame if none are there
				if (Sequence.ActiveSequence.GetFrames(FrameListActivity.this).size() == 0)
				{
					DataAccess dataAccess = new DataAccess(FrameListActivity.this);
					Sequence.ActiveSequence.GetFrames(FrameListActivity.this).add(dataAccess.CreateNewFrame(Sequence.ActiveSequence.ID, 0));
					dataAccess.close();
				}
				
				// populate adapter
				UpdateViewPager(Sequence.ActiveSequence.GetFrames(FrameListActivity.this));
			}
		}
	}
	
	
	/**
	 * Takes width, height, interpolation count and frame rate as parameters, reports the number of
	 * completed key frames as progress, and returns an ExportResult holding either the video path
	 * or an error text.
	 */
	private class ExportVideoAsyncTask extends AsyncTask<Integer, Integer, ExportResult>
	{
		private ProgressDialog ExportingDialog = null;
		
		/**
		 * Draws the frame onto the canvas backed by the shared bitmap, copies the pixels into the
		 * buffer, and hands the buffer's backing array to native WriteImage, returning its status
		 * code. The bitmap, canvas and buffer are reused for every image, so nothing is allocated
		 * per frame.
		 */
		private int SendImageToWrite(DrawableFrame frame, ByteBuffer bitmapBuffer, Bitmap bitmap, DrawInformation drawInformation, Canvas canvas)
		{
			// draw frame
			frame.Draw(FrameListActivity.this, drawInformation, canvas, false, null, Sequence.ActiveSequence.GetBackgroundColor());
			
			// copy bitmap (RGB565) pixels into bitmapBuffer
			bitmapBuffer.clear();
			// The clear above resets the buffer position to 0; copyPixelsToBuffer writes from the
			// current position and advances it, so without the reset the second frame would
			// overflow the buffer.
			bitmap.copyPixelsToBuffer(bitmapBuffer);

			// send image to native code to write using ffmpeg
			int status = StickFighterModule.WriteImage(bitmapBuffer.array());
			return status;
		}
		
		private ExportResult ExportToVideo(int width, int height, int interpolatedFramesCount, int framesPerSecond)
		{
			ExportResult result;
			
			try
			{
				// get the path to store the video
				File sdCardRootDirectory = Environment.getExternalStorageDirectory();
				String sdCardRootPath = sdCardRootDirectory.getAbsolutePath();
				String videoFileName = StringUtils.ConvertToValidFileName(Sequence.ActiveSequence.Name + ".mpeg", new Date().getTime() + ".mpeg");		// convert given name to a valid file name, falling back to a timestamp name
				// The video goes to the app's cache folder on external storage, for example
				// <external root>/Android/data/<package>/cache/Fight.mpeg; a name that cannot be
				// used as a file name falls back to the current time in milliseconds.
				String videoFullFilePath = sdCardRootPath + "/Android/data/" + FrameListActivity.class.getPackage().getName() + "/cache/" + videoFileName;
				File videoFile = new File(videoFullFilePath);

				// create any path directories that do not yet exist
				videoFile.getParentFile().mkdirs();
				
				// create a canvas, bitmap and draw information for drawing the frames in runtime
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);	// note, "RGB 565" ignores "alpha" and uses "65536" colors
				Canvas canvas = new Canvas(bitmap);
				DrawInformation drawInformation = new DrawInformation(Sequence.ActiveSequence.HeightWidthRatio, canvas);
				
				// initialize native ffmpeg encoder code for a new video
				int videoBitrate = 400000;		// 400 Kb/s
				// Opens the output file and encoder natively. Its negative codes -1 to -7 map to
				// the messages below; any other value falls into the default branch, which encodes
				// the video.
				int nativeCodeResult = StickFighterModule.BeginVideoEncoding(videoFullFilePath, videoBitrate, width, height, framesPerSecond);
				
				// handle possible failure cases
				switch (nativeCodeResult)
				{
					case -1:
						result = new ExportResult(false, "Could not find encoder");
						break;
					case -2:
						result = new ExportResult(false, "Could not open codec");
						break;
					case -3:
						result = new ExportResult(false, "Could not create file");
						break;
					case -4:
						result = new ExportResult(false, "Could not create conversion context");
						break;
					case -5:
						result = new ExportResult(false, "Could not allocate YUV420p buffer");
						break;
					case -6:
						result = new ExportResult(false, "Could not allocate RGB565 pic");
						break;
					case -7:
						result = new ExportResult(false, "Could not allocate YUV420p pic");
						break;
					default:
					{
						ArrayList<Frame> frames = Sequence.ActiveSequence.GetFrames(FrameListActivity.this);
						
						// Initialize animation object map for all frames
						for (Frame frame : frames)
						{
							// Each frame's animation object map is built before any interpolation
							// and released again on the success and the cancel paths.
							frame.CreateAnimationObjectMap();
						}
						
						// create a buffer large enough to hold the bitmap data
						// used for writing the pixels of the bitmap to the native code
						// note, multiply by 2, since RGB565 requires 2 bytes per pixel
						byte[] bitmapByteArray = new byte[width * height * 2];

						// create a bytebuffer to wrap the above byte array
						// this wrapper will allow us to adjust the byte ordering
						ByteBuffer bitmapBuffer = ByteBuffer.wrap(bitmapByteArray);
						// The wrapped array is exactly one RGB565 image: for 320x240 it holds 320
						// * 240 * 2 = 153,600 bytes, which copyPixelsToBuffer fills completely.
						bitmapBuffer.order(ByteOrder.LITTLE_ENDIAN);
						
						// calculate the animation percentage to use for interpolated frames
						float animationPercentageAdvance = 1 / (float)(interpolatedFramesCount + 2);		// "+2" accounts for the two keyframes surrounding the interpolated frames
						
						// write animation frames
						for (int f = 0; f < frames.size() - 1; f++)
						{
							// write current keyframe
							int status = SendImageToWrite(frames.get(f), bitmapBuffer, bitmap, drawInformation, canvas);
							
							
							// write interpolated frames between the keyframes
							for (int interpolatedIndex = 0; interpolatedIndex < interpolatedFramesCount; interpolatedIndex++)
							{
								// user clicked "cancel" from the progress dialog
								if (isCancelled())
								{
									// Cancellation is checked before each interpolated frame; on
									// cancel the maps are released and FinishVideoEncoding closes
									// the partly written file before returning.
									for (Frame frame : frames)
									{
										frame.ReleaseAnimationObjectMap();
									}
									StickFighterModule.FinishVideoEncoding();
									return new ExportResult(false, "Export canceled by user");
								}
								
								// create and write interpolated frame
								DrawableFrame interpolateFrame = Frame.Interpolate2(frames.get(f), frames.get(f + 1), (interpolatedIndex + 1.0f) * animationPercentageAdvance, FrameListActivity.this);
								status = SendImageToWrite(interpolateFrame, bitmapBuffer, bitmap, drawInformation, canvas);
								
								// check for errors
								switch(status)
								{
									// WriteImage uses its own code table, distinct from
									// BeginVideoEncoding's: here -1 means the YUV420p buffer could
									// not be allocated, not that the encoder is missing.
									case -1:
										return new ExportResult(false, "Could not allocate YUV420p buffer");
									case -2:
										return new ExportResult(false, "Could not allocate RGB565 pic");
									case -3:
										return new ExportResult(false, "Could not allocate YUV420p pic");
									case -4:
										return new ExportResult(false, "Could not create scale context");
								}
							}
							
							// Progress counts finished key frame pairs. With 5 key frames and 3
							// interpolated frames, the loop writes 4 * (1 + 3) images, the last
							// key frame adds one more for 17 in total, and the bar reaches 4 of
							// its maximum of 5.
							publishProgress(f + 1);
						}
						
						// write the final keyframe
						SendImageToWrite(frames.get(frames.size() - 1), bitmapBuffer, bitmap, drawInformation, canvas);
						
						// close the video file
						StickFighterModule.FinishVideoEncoding();
						
						// release animation object map
						for (Frame frame : frames)
						{
							frame.ReleaseAnimationObjectMap();
						}
						
						// no problems!
						result = new ExportResult(true, videoFullFilePath);
					}
				}
			}
			catch (Exception e)
			{
				// exception
				e.printStackTrace();
				// Any exception, including one from file or bitmap creation, becomes a failed
				// result carrying the exception's message.
				result = new ExportResult(false, e.getMessage());
			}
			
			return result;
		}

		@Override
		protected void onPreExecute()
		{
			// display progress dialog
			String dialogMessage = "Encoding video file.\nThis may take several minutes...";
			// The bar's maximum is the key frame count and it starts at 0.
			ExportingDialog = DialogUtil.CreateProgressDialog(FrameListActivity.this, dialogMessage, Sequence.ActiveSequence.GetFrames(FrameListActivity.this).size(), 0);

			// The button only sets the cancelled flag; the export loop notices it at its next
			// isCancelled check.
			ExportingDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// the export loop checks isCancelled() and stops
					ExportVideoAsyncTask.this.cancel(false);
				}
			});
			
			ExportingDialog.show();
		}
		
		@Override
		protected ExportResult doInBackground(Integer... values)
		{
			ExportResult result;
			// The values arrive in the order set by VideoSettingsReady.
			int width = values[0];
			int height = values[1];
			int interpolatedFramesCount = values[2];
			int framesPerSecond = values[3];
			
			// save animation as a video
			result = ExportToVideo(width, height, interpolatedFramesCount, framesPerSecond);
			
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			// Runs on the UI thread, so the dialog can be updated directly.
			ExportingDialog.setProgress(progress[0]);
		}
		
		@Override
		protected void onPostExecute(final ExportResult nativeResult)
		{
			ExportingDialog.dismiss();
			
			if (!nativeResult.IsSuccessful)
			{
				// inform user that the encoding failed
				AlertDialog alertDialog = new AlertDialog.Builder(FrameListActivity.this).create();
				alertDialog.setTitle("Failure");
				alertDialog.setMessage("A problem occurred while encoding the video file: " + nativeResult.Message);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				alertDialog.show();
			}
			else
			{
				// build path to inform user
				String fileDestination = nativeResult.Message;
				// The path is shortened for display only. "/sdcard/Android/data/x/cache/a.mpeg"
				// loses its leading slash, then the 7 characters of "sdcard/", leaving
				// "Android/data/x/cache/a.mpeg"; a root such as "/storage/..." keeps everything
				// after the first slash.
				if (fileDestination.startsWith("/")) { fileDestination = fileDestination.substring(1); }											// if leading character is a path separator, remove it
				if (fileDestination.toLowerCase().startsWith("sdcard") && fileDestination.length() > 7) { fileDestination = fileDestination.substring(7); }		// test for sdcard/ removing this and the trailing / character
				
				// create a dialog to notify the user and an event handler if they click "Yes"
				AlertDialog alertDialog = new AlertDialog.Builder(FrameListActivity.this).create();
				alertDialog.setTitle("Success");
				alertDialog.setMessage("Video file created at " + fileDestination + " on your SD card. Would you like to upload the video?");
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// insert video into media store so it can be shared
						ContentValues content = new ContentValues(4);
						// The row's DATA column points at the absolute file path, and the insert
						// returns a content Uri that other apps can open through the share intent.
						content.put(MediaStore.Video.Media.TITLE, Sequence.ActiveSequence.Name);
						content.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
						content.put(MediaStore.Video.Media.MIME_TYPE, "video/mpeg");
						content.put(MediaStore.Video.Media.DATA, nativeResult.Message);
						
						ContentResolver resolver = getContentResolver();
						Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
						
						// generate default text and attach video
						String text = "Don't have Stick Fighter? ";
						text += "Download it from Google Play or the Amazon Appstore!";
						Intent intent = new Intent();
						// ACTION_SEND with the Uri in EXTRA_STREAM lets the chooser list every app
						// that accepts an MPEG video.
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("video/mpeg");
						intent.putExtra(Intent.EXTRA_STREAM, videoUri);
						intent.putExtra(Intent.EXTRA_TITLE, Sequence.ActiveSequence.Name);
						intent.putExtra(Intent.EXTRA_TEXT, text);
						intent.putExtra(Intent.EXTRA_SUBJECT, Sequence.ActiveSequence.Name);
						
						// put up chooser dialog based on the attachment
						startActivity(Intent.createChooser(intent, "Upload video using.."));
					}
				});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				alertDialog.show();
			}
		}
	}
			
	private class ExportSfaToEmailAsyncTask extends AsyncTask<Long, Integer, ExportResult>
	{
		private ProgressDialog ExportDialog = null;
		
		/**
		 * Writes an XML header whose attributes describe the sequence, then each frame's GetXml in
		 * list order and the closing tag, then zips that XML file as the only entry of an .sfa
		 * archive in the same cache folder. Returns the archive path.
		 */
		private ExportResult ExportToEmail()
		{
			ExportResult result;
			
			try
			{
				// get path to store files
				File sdCardRootDirectory = Environment.getExternalStorageDirectory();
				String sdCardRootPath = sdCardRootDirectory.getAbsolutePath();
				
				// create xml file
				String xmlFileName = StringUtils.ConvertToValidFileName(Sequence.ActiveSequence.Name + ".xml", new Date().getTime() + ".xml");
				String xmlFullFilePath = sdCardRootPath + "/Android/data/" + FrameListActivity.class.getPackage().getName() + "/cache/" + xmlFileName;
				File xmlFile = new File(xmlFullFilePath);
				xmlFile.getParentFile().mkdirs();
				xmlFile.createNewFile();

				// export to xml file
				OutputStream xmlOutputStream = new FileOutputStream(xmlFile);
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
				// The name is XML-encoded because it sits inside an attribute value; the numbers
				// are written in StringBuilder's default text form.
				xml.append("<Sequence Name=\"").append(StringUtils.XmlEncode(Sequence.ActiveSequence.Name))
					.append("\" HeightWidthRatio=\"").append(Sequence.ActiveSequence.HeightWidthRatio)
					.append("\" FrameCount=\"").append(Sequence.ActiveSequence.GetFrames(FrameListActivity.this).size())
					.append("\" BackgroundColor=\"").append(Sequence.ActiveSequence.GetBackgroundColor())
					.append("\">");
				xmlOutputStream.write(xml.toString().getBytes());
			
				int i = 0;
				for (Frame frame : Sequence.ActiveSequence.GetFrames(FrameListActivity.this))
				{
					// user clicked "cancel" from the progress dialog
					if (isCancelled())
					{
						// On cancel the stream is closed and the partial XML deleted, so no .sfa
						// archive is created.
						xmlOutputStream.flush();
						xmlOutputStream.close();
						
						// delete XML file
						try { xmlFile.delete(); } catch(Exception e) { }
						return new ExportResult(false, "Export canceled by user");
					}
					
					
					xmlOutputStream.write(frame.GetXml().getBytes());
					publishProgress(i++);
				}
				xmlOutputStream.write("</Sequence>".getBytes());
				xmlOutputStream.flush();
				xmlOutputStream.close();
				
				
				// create the zip archive
				String zipFileName = sdCardRootPath + "/Android/data/" + FrameListActivity.class.getPackage().getName() + "/cache/" + StringUtils.ConvertToValidFileName(Sequence.ActiveSequence.Name + ".sfa", new Date().getTime() + ".sfa");
				FileOutputStream dest = new FileOutputStream(zipFileName);
				ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
				// Copy buffer of 2048 bytes, the same size as the BufferedInputStream's buffer
				// below.
				byte data[] = new byte[2048];
				int count;
				
				// include XML file in archive
				FileInputStream fi = new FileInputStream(xmlFile);
				BufferedInputStream origin = new BufferedInputStream(fi, 2048);
				// The entry holds only the bare file name, so the archive contains one top-level
				// XML file with no folders.
				ZipEntry entry = new ZipEntry(xmlFileName);
				out.putNextEntry(entry);
	        
				while ((count = origin.read(data, 0, 2048)) != -1)		// read in chunks of 2 KB
				{
					out.write(data, 0, count);
				}
	        
				origin.close();
				// Closing the ZipOutputStream finishes the archive and closes the buffered and
				// file streams beneath it.
				out.close();
				
				// The XML file is left in the cache folder next to the archive.
				result = new ExportResult(true, zipFileName);			// return zip file path
			}
			catch (Exception e)
			{
				// exception
				result = new ExportResult(false, e.getMessage());
			}
			
			return result;
		}

		@Override
		protected void onPreExecute()
		{
			// display progress dialog
			String dialogMessage = "Generating XML.\nPlease wait...";
			// This dialog has no cancel button, so the task's isCancelled checks become true only
			// through the cancel call in onDestroy.
			ExportDialog = DialogUtil.CreateProgressDialog(FrameListActivity.this, dialogMessage, Sequence.ActiveSequence.GetFrames(FrameListActivity.this).size(), 0);
			ExportDialog.show();
		}
		
		@Override
		protected ExportResult doInBackground(Long... values)
		{
			// The Long parameters are ignored; everything is read from Sequence.ActiveSequence.
			return ExportToEmail();
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			ExportDialog.setProgress(progress[0]);
		}
		
		@Override
		protected void onPostExecute(final ExportResult result)
		{
			ExportDialog.dismiss();
			
			if (!result.IsSuccessful)
			{
				// inform user that the export failed
				AlertDialog alertDialog = new AlertDialog.Builder(FrameListActivity.this).create();
				alertDialog.setTitle("Failure");
				alertDialog.setMessage("A problem occurred while creating the animation file: " + result.Message);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// do nothing
					}
				});
				alertDialog.show();
			}
			else
			{
				String subject = "Watch my Stick Fighter creation!";
				
				// generate default text and attach SFA
				String text = "To import the animation:\n\n";
				text += "Click the attachment while viewing this email on your phone\nOR\n";
				text += "1. Download it to your phone\n2. Start up Stick Fighter\n";
				text += "3. Choose 'Import Animation'\n4. Navigate to the file's location\n\n";
				text += "Don't have Stick Fighter? ";
				text += "Download it from Google Play or the Amazon Appstore!";

				
				// put up chooser dialog based on the selected attachment
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("misc/sfa");
				// An empty recipient list leaves the user to choose who receives the mail.
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {  });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(Intent.EXTRA_TEXT, text);
				
				
				// attach the sfa file
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + result.Message));
				
				// generate chooser
				try
				{
					// If starting the chooser throws, the user is instead told where the .sfa file
					// was saved so it can be found by hand.
					startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				}
				catch (Exception e)
				{
					AlertDialog alertDialog = new AlertDialog.Builder(FrameListActivity.this).create();
					alertDialog.setTitle("Failure");
					alertDialog.setMessage("Error opening default 'send' application. The SFA file is stored on your SD card at: " + result.Message);
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// do nothing
						}
					});
					alertDialog.show();
				}
			}
		}
	}
	
	

	
	
	
	
	
	
	
	///////////////////
	// PAGING
	///////////////////
	
	private class FramePagerAdapter extends FragmentStatePagerAdapter
	{
		public FramePagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
        public int getCount()
		{
			// round up page count (15 thumbnails per page)
			int pageCount = (Sequence.ActiveSequence.GetFrames(FrameListActivity.this).size() + 15 - 1) / 15;
			
			return Math.max(pageCount, 1);
        }
        
		@Override
		public Fragment getItem(int i)
		{
			// create the fragment
			FrameThumbnailGridFragment fragment = new FrameThumbnailGridFragment();
			
			// tell the fragment what to display
			Bundle args = new Bundle();
			// The fragment receives only its page index under the key "p"; no frames are passed in
			// the arguments.
			args.putInt("p", i);
			fragment.setArguments(args);
			
			return fragment;
		}
		
		@Override
		public int getItemPosition(Object object)
		{
			// Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page
			// instead of keeping the fragments it already has.
			return POSITION_NONE;			// forces refresh
		}
	}
}
