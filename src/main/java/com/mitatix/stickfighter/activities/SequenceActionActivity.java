/*
 * Presents the action screen for one stick-figure animation, held in the shared
 * Sequence.ActiveSequence, and runs its long operations on AsyncTasks: loading frames, deleting
 * the animation, writing an XML file zipped into an SFA file for sharing, and encoding an MPEG
 * video through a native module. onCreate records the sequence ID from the intent, and onResume
 * loads that sequence and its frames only when no active sequence is set. Each task's onPreExecute
 * calls onCreateDialog directly to build and show a progress dialog. The dialog is kept in a field
 * that onProgressUpdate and onPostExecute later use. The two export tasks share the
 * ShouldCancelExport flag, which their dialogs' Cancel buttons set and their background loops
 * poll.
 */
package com.mitatix.stickfighter.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.data.StringUtils;
import com.mitatix.stickfighter.dialogs.VideoSettingsDialog;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Implements the settings listener so the VideoSettingsDialog created in ShowVideoSettingsDialog
 * can hand the chosen video parameters back to this activity.
 */
public class SequenceActionActivity extends Activity implements VideoSettingsDialog.VideoSettingsReadyListener {

	/**
	 * Dialog IDs passed straight to onCreateDialog to pick which progress dialog it builds and
	 * shows.
	 */
	private static final int LOADING_FRAMES_DIALOG = 0;
	private static final int DELETING_ANIMATION_DIALOG = 1;
	private static final int EXPORTING_TO_EMAIL_DIALOG = 2;
	private static final int EXPORTING_VIDEO_DIALOG = 3;
	/**
	 * Percentage scale for the loading and deleting dialogs; the two export dialogs instead use
	 * the frame count as their maximum.
	 */
	private static final int PROGRESS_MAX = 100;
	
	static {
         try {
        	 // Loaded in the static initializer so the native library is in place before any
        	 // StickFighterModule call made by the video export.
        	 System.loadLibrary("ffmpeg");
         }
         catch( Exception e ) {
        	 e.printStackTrace();
         }
 	}
	
	/**
	 * Shared by the frame-loading and animation-deleting dialogs, so LoadFramesAsyncTask and
	 * DeleteAnimationAsyncTask both drive whichever dialog was built last.
	 */
	private ProgressDialog LoadingFramesDialog = null;
	private ProgressDialog ExportingAnimationDialog = null;
	private ProgressDialog ExportingVideoDialog = null;
	/**
	 * Written on the UI thread by the export dialogs' Cancel buttons and read on the background
	 * thread by the export loops; each export task resets it in onPreExecute.
	 */
	private boolean ShouldCancelExport = false;
	/**
	 * Stays -1 when the launching intent carries no "SequenceId" extra, which makes onResume close
	 * the activity.
	 */
	private long ActiveSequenceId = -1;
	
	/**
	 * Called by VideoSettingsDialog once the user confirms; the four values are forwarded in the
	 * same order that ExportVideoAsyncTask.doInBackground unpacks them.
	 */
	@Override
	public void VideoSettingsReady(int width, int height, int interpolatedFramesCount, int framesPerSecond) {
		// start export asynctask
		StartExportVideoTask(width, height, interpolatedFramesCount, framesPerSecond);
	}
	
	/**
	 * Checks that storage is available and that the animation has enough frames before it offers
	 * the video settings, so the export task never starts with too few frames.
	 */
	private void ShowVideoSettingsDialog() {
		// ensure external storage is available
		String exportState =  Environment.getExternalStorageState();
		// A shared card state is accepted along with a mounted one; any other state stops here
		// with a toast.
		if (!exportState.equals(Environment.MEDIA_MOUNTED) && !exportState.equals(Environment.MEDIA_SHARED)) {
			Toast toast = Toast.makeText(this, "Error: SD card is not available.", Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		// ensure the sequence has a minimum number of frames
		if (Sequence.ActiveSequence.GetFrames(SequenceActionActivity.this).size() < 5) {
			// The video loop reads frames.get(size - 1) and pairs frames i and i + 1, so this
			// minimum also guarantees those calls have frames to read.
			Toast toast = Toast.makeText(this, "A minimum of 5 key frames is required to export to video", Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		
		// display the video settings dialog
		VideoSettingsDialog dialog = new VideoSettingsDialog(this, this);
		dialog.show();
	}
	
	/**
	 * Must run after setContentView, because each findViewById lookup needs the inflated
	 * sequence_action layout.
	 */
	private void SetButtonClickListeners() {
		// set up the context action buttons
		Button watchAnimationButton = (Button)findViewById(R.id.WatchAnimationButton);
		watchAnimationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// An empty animation is refused here so the viewing activity is only opened when
				// there are frames to play.
				if (Sequence.ActiveSequence.GetFrames(SequenceActionActivity.this).size() == 0) {
					Toast toast = Toast.makeText(SequenceActionActivity.this, "Animations without any frames cannot be viewed", Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				
				Intent activityIntent = new Intent(v.getContext(), ViewSequenceActivity.class);
				startActivity(activityIntent);
			}
		});		
		
		Button editAnimationButton = (Button)findViewById(R.id.EditAnimationButton);
		editAnimationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent activityIntent = new Intent(v.getContext(), EditSequenceActivity.class);
				startActivity(activityIntent);
			}
		});		

		Button deleteAnimationButton = (Button)findViewById(R.id.DeleteAnimationButton);
		deleteAnimationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletion is not started directly; it waits for the Yes button of the
				// confirmation dialog.
				ShowConfirmDeleteDialog();
			}
		});			
		
		Button shareSfaButton = (Button)findViewById(R.id.ShareSfaButton);
		shareSfaButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StartExportSfaTask();
			}
		});	
		
		Button createVideoButton = (Button)findViewById(R.id.ShareVideoButton);
		createVideoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowVideoSettingsDialog();
			}
		});			
	}
	
	//------------------------------------------------------------------------------------------------------------
    // onActivityResult
    //
    // Called when a launched activity returns a file path, triggering import of the animation
    //------------------------------------------------------------------------------------------------------------
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are ignored, so any returned intent that holds a "FILE_PATH"
		// string extra starts an import.
		if (data == null) return;
		
		String selectedFilePath = data.getStringExtra("FILE_PATH");
		if (selectedFilePath != null) {
			// begin animation import
	        Intent importAnimationIntent = new Intent();
			// The chosen path is passed to ImportAnimationActivity as a file URI in the intent
			// data, not as an extra.
			importAnimationIntent.setData(Uri.fromFile(new File(selectedFilePath)));
			importAnimationIntent.setClass(this, ImportAnimationActivity.class);
			startActivity(importAnimationIntent);
		}
    }	
	
	//------------------------------------------------------------------------------------------------------------
    // StartExportSfaTask 
    //
    // Exports the current sequence to an SFA file, then opens the default "send" application (via intent) so the
    //  user can choose how to share it 
    //------------------------------------------------------------------------------------------------------------
	private void StartExportSfaTask() {
		// ensure external storage is available
		String exportState =  Environment.getExternalStorageState();
		// Same storage check as the video export, since the SFA export writes its files under the
		// external storage directory.
		if (!exportState.equals(Environment.MEDIA_MOUNTED) && !exportState.equals(Environment.MEDIA_SHARED)) {
			Toast toast = Toast.makeText(this, "Error: SD card is not available.", Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		
		// Started with no arguments; doInBackground ignores its Long parameters and works on
		// Sequence.ActiveSequence.
		new ExportSfaToEmailAsyncTask().execute();
	}
	
	private void StartExportVideoTask(int width, int height, int interpolatedFramesCount, int framesPerSecond) {
		// The order width, height, interpolated frames, frames per second must match the indices
		// that doInBackground reads from its varargs.
		new ExportVideoAsyncTask().execute(width, height, interpolatedFramesCount, framesPerSecond);
	}	
	
	//------------------------------------------------------------------------------------------------------------
    // DeleteSequence
    //
    // Removes the sequence and all frames from the data store
    //------------------------------------------------------------------------------------------------------------	
	private void DeleteSequence() {
		onCreateDialog(DELETING_ANIMATION_DIALOG);
		// The task deletes every frame and then the sequence inside one transaction, then clears
		// the active sequence and closes this activity.
		new DeleteAnimationAsyncTask().execute();
	}	
	
	//------------------------------------------------------------------------------------------------------------
    // ShowConfirmDeleteDialog 
    //
    // Shows a dialog to the user, asking for confirmation before deleting the active animation 
    //------------------------------------------------------------------------------------------------------------
	private void ShowConfirmDeleteDialog() {
		
		// show a dialog as the user gets the confirmation
		new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Delete Animation")
			.setMessage("Are you sure you want to delete this animation?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
		            // Runs only on Yes; the No button has a null listener, so the dialog is simply
		            // dismissed.
		            DeleteSequence();
		        }
			})
			.setNegativeButton("No", null)
			.show();
	}	
	

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // keep the screen on
        Window window = this.getWindow();
        // Keeps the display on while this screen is visible, which covers long video encodes that
        // run with no touches.
        if (window != null) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // set the layout
        setContentView(R.layout.sequence_action);
        
        // Listeners are wired before the sequence is loaded; the click handlers read
        // Sequence.ActiveSequence only when pressed.
        SetButtonClickListeners();

        // parse/load the sequence ID
        Intent intent = getIntent();
        // Only stored here; onResume uses it to load the sequence when none is active.
        ActiveSequenceId = intent.getLongExtra("SequenceId", -1);
    }	

	private void SetBackgroundImage(Sequence activeSequence) {
	}	
	
	@Override
	public void onResume() {
		// Loads the sequence only when none is active, so coming back from the view or edit
		// screens keeps the sequence already in memory.
		super.onResume();	
				
		DataAccess dataAccess = null;
				
		if (Sequence.ActiveSequence == null) {
			// A do-while(false) block is used so that break can skip the loading steps when no ID
			// was supplied.
			do {
				if (ActiveSequenceId == -1) {
					// With no sequence ID there is nothing to act on, so the screen closes.
					finish();
					break;
				}
				
				dataAccess = new DataAccess(SequenceActionActivity.this);
				Sequence.ActiveSequence = dataAccess.GetSequenceById(ActiveSequenceId);
				
				SetBackgroundImage(Sequence.ActiveSequence);
				
				// The connection is closed before frames load; LoadFramesAsyncTask opens its own
				// DataAccess on the background thread.
				dataAccess.close();
				dataAccess = null;
				
				setTitle(getString(R.string.app_name) + " - " + Sequence.ActiveSequence.Name);
				
				// load frames
				new LoadFramesAsyncTask().execute(Sequence.ActiveSequence.ID);				
			} while (false);
		}
	}
			
	@Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	
        switch(id) {
        case LOADING_FRAMES_DIALOG:
            LoadingFramesDialog = new ProgressDialog(this);
            LoadingFramesDialog.setCancelable(false);
            LoadingFramesDialog.setIndeterminate(true);
            LoadingFramesDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            LoadingFramesDialog.setMax(PROGRESS_MAX);
            LoadingFramesDialog.setProgress(0);
            LoadingFramesDialog.setMessage("Loading frames.\nPlease wait...");
            // A dim amount of 0 leaves the screen behind the dialog undimmed.
            WindowManager.LayoutParams lp = LoadingFramesDialog.getWindow().getAttributes();
            lp.dimAmount = 0f;
            LoadingFramesDialog.getWindow().setAttributes(lp); 
            dialog = LoadingFramesDialog;
            break;
        case DELETING_ANIMATION_DIALOG:
            // Reuses the LoadingFramesDialog field, which DeleteAnimationAsyncTask then updates
            // and dismisses.
            LoadingFramesDialog = new ProgressDialog(this);
            LoadingFramesDialog.setCancelable(false);
            LoadingFramesDialog.setIndeterminate(false);
            LoadingFramesDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            LoadingFramesDialog.setMax(PROGRESS_MAX);
            LoadingFramesDialog.setProgress(0);
            LoadingFramesDialog.setMessage("Deleting animation.\nPlease wait...");
            WindowManager.LayoutParams lp2 = LoadingFramesDialog.getWindow().getAttributes();
            lp2.dimAmount = 0f;
            LoadingFramesDialog.getWindow().setAttributes(lp2); 
            dialog = LoadingFramesDialog;
            break;
        case EXPORTING_TO_EMAIL_DIALOG:
        	ExportingAnimationDialog = new ProgressDialog(this);
        	ExportingAnimationDialog.setCancelable(false);
        	ExportingAnimationDialog.setIndeterminate(false);
        	ExportingAnimationDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	// The maximum is the number of frames, because the export task reports a frame index
        	// rather than a percentage.
        	ExportingAnimationDialog.setMax(Sequence.ActiveSequence.GetFrames(this).size());
        	ExportingAnimationDialog.setProgress(0);
        	ExportingAnimationDialog.setMessage("Generating XML.\nPlease wait...");
            // The button on the positive slot acts as Cancel: it only sets the flag, and the
            // export loop stops the next time it checks it.
            ExportingAnimationDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Cancel", new DialogInterface.OnClickListener() {
            	@Override
            	public void onClick(DialogInterface arg0, int arg1) {
            		ShouldCancelExport = true;
            	}
            });              
        	WindowManager.LayoutParams lp3 = ExportingAnimationDialog.getWindow().getAttributes();
        	lp3.dimAmount = 0f;
        	ExportingAnimationDialog.getWindow().setAttributes(lp3); 
        	dialog = ExportingAnimationDialog;
        	break;
        case EXPORTING_VIDEO_DIALOG:
        	ExportingVideoDialog = new ProgressDialog(this);
        	ExportingVideoDialog.setCancelable(false);
        	ExportingVideoDialog.setIndeterminate(false);
        	ExportingVideoDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	// The maximum is the key-frame count; ExportVideoAsyncTask reports i + 1 after each
        	// pair of key frames is written.
        	ExportingVideoDialog.setMax(Sequence.ActiveSequence.GetFrames(this).size());
        	ExportingVideoDialog.setProgress(0);
        	ExportingVideoDialog.setMessage("Encoding video file.\nThis may take several minutes...");
            ExportingVideoDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Cancel", new DialogInterface.OnClickListener() {
            	@Override
            	public void onClick(DialogInterface arg0, int arg1) {
            		ShouldCancelExport = true;
            	}
            });              
        	WindowManager.LayoutParams lp4 = ExportingVideoDialog.getWindow().getAttributes();
        	lp4.dimAmount = 0f;
        	ExportingVideoDialog.getWindow().setAttributes(lp4); 
        	dialog = ExportingVideoDialog;
        	break;
        default:
        	// An unknown ID builds nothing and returns null, so no dialog is shown.
        	LoadingFramesDialog = null;
        	break;
        }
        
        if (dialog != null) dialog.show();
        
        return dialog;
	}
	
	
	// holds the result of the export task
	private class ExportResult {
		/**
		 * Holds the output file path when IsSuccessful is true and an error or cancel message when
		 * it is false; callers read it both ways.
		 */
		public final String Message;
		public final boolean IsSuccessful;
		
		/**
		 * The success flag comes first, then the message text.
		 */
		public ExportResult(boolean isSuccessful, String nessage) {
			this.Message = nessage;
			this.IsSuccessful = isSuccessful;
		}
	}
	
	//------------------------------------------------------------------------------------------------------------
    // ExportSfaToEmailAsyncTask
    //
    // Creates an XML file from the current sequence on the SD card and zips it into an SFA file
    //------------------------------------------------------------------------------------------------------------
	private class ExportSfaToEmailAsyncTask extends AsyncTask<Long, Integer, ExportResult> {		
		
		//------------------------------------------------------------------------------------------------------------
	    // ExportToEmail
	    //
	    // Creates a zipped SFA file on the SD card
	    //------------------------------------------------------------------------------------------------------------		
		private ExportResult ExportToEmail() {			
			// Writes the sequence header, each frame's XML and the closing tag to a cache file,
			// then copies that file into a single-entry zip with the .sfa extension and returns
			// the zip's path.
			try {
				File sdCard = Environment.getExternalStorageDirectory();
				String sdCardPath = sdCard.getAbsolutePath();
				// The name is built from the sequence name, and a millisecond timestamp name is
				// passed as the second argument to ConvertToValidFileName.
				String xmlFileName = StringUtils.ConvertToValidFileName(Sequence.ActiveSequence.Name + ".xml", Long.toString(new Date().getTime()) + ".xml");
				// The file goes in the Android/data/<package of this class>/cache folder on
				// external storage.
				String xmlFullFilePath = sdCardPath + "/Android/data/" + SequenceActionActivity.class.getPackage().getName() + "/cache/" + xmlFileName;
				File file = new File(xmlFullFilePath);
				// mkdirs creates the cache folder when it is missing; FileOutputStream then opens
				// the file for writing from the start.
				file.getParentFile().mkdirs();
				file.createNewFile();
				OutputStream outStream = new FileOutputStream(file);
				
				// write the sequence header
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
				// The name is user text placed inside an attribute, so it is XML-encoded; the
				// other header values are appended as they are.
				xml.append("<Sequence Name=\"").append(StringUtils.XmlEncode(Sequence.ActiveSequence.Name));
				xml.append("\" HeightWidthRatio=\"").append(Sequence.ActiveSequence.HeightWidthRatio);
				xml.append("\" FrameCount=\"").append(Sequence.ActiveSequence.GetFrames(SequenceActionActivity.this).size());
				xml.append("\" BackgroundColor=\"").append(Sequence.ActiveSequence.GetBackgroundColor());
				xml.append("\">");
				outStream.write(xml.toString().getBytes());
				
				// write the frames
				int count = 0;
				for (Frame frame : Sequence.ActiveSequence.GetFrames(SequenceActionActivity.this)) {
					
					// check to see if the user canceled
					if (ShouldCancelExport) {
						// Cancellation is checked before each frame; the stream is closed and the
						// partial XML file removed before returning.
						outStream.flush();
						outStream.close();
						
						try {
							// A failure to delete the partial file is ignored, so the cancel
							// result is still returned.
							file.delete();
						}
						catch(Exception e) {
							// do nothing
						}
						
						return new ExportResult(false, "Export canceled by user");
					}
					
					// add the xml for the frame
					outStream.write(frame.GetXml().getBytes());
					// The index is published before it is incremented, so with 10 frames the
					// dialog receives 0 through 9 against a maximum of 10.
					publishProgress(count);
					count++;
				}
				
				// close the sequence tag
				outStream.write("</Sequence>".getBytes());
				outStream.flush();
				outStream.close();
				
				// The zip name follows the same rule with .sfa, but the timestamp is read again
				// here, so a fallback name may differ from the XML file's.
				String zipFileName = sdCardPath + "/Android/data/" + SequenceActionActivity.class.getPackage().getName() + "/cache/" + 
						StringUtils.ConvertToValidFileName(Sequence.ActiveSequence.Name + ".sfa", Long.toString(new Date().getTime()) + ".sfa");
			    FileOutputStream dest = new FileOutputStream(zipFileName);
			    ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			    byte data[] = new byte[2048];
			    
		        FileInputStream fi = new FileInputStream(file);
		        BufferedInputStream origin = new BufferedInputStream(fi, 2048);
		        // The zip holds one entry, named after the XML file.
		        ZipEntry entry = new ZipEntry(xmlFileName);
		        out.putNextEntry(entry);
		        int nextByte;
		        // read returns how many bytes it filled, or -1 at end of file, so only that count
		        // is written; a 5000-byte file is copied as 2048, 2048 and 904.
		        while((nextByte = origin.read(data, 0, 2048)) != -1) {
		           out.write(data, 0, nextByte);
		        }
		        origin.close();
		        // Closing the zip stream finishes the entry and closes the buffered stream and the
		        // FileOutputStream under it.
		        out.close();
		        
		        return new ExportResult(true, zipFileName);
			}
			catch(Exception e) {
				// Any exception, including failures to create the files, becomes a failure result
				// carrying the exception's message.
				return new ExportResult(false, e.getMessage());
			}
		}
		
		@Override
		protected void onPreExecute() {
			// Cleared before every run so a cancel from an earlier export does not stop this one
			// at once.
			ShouldCancelExport = false;
			onCreateDialog(EXPORTING_TO_EMAIL_DIALOG);
		}	
		
		@Override
		protected ExportResult doInBackground(Long ... values) {
			return ExportToEmail();
		}
		
		@Override
		protected void onProgressUpdate(Integer ... values) {
			// Runs on the UI thread with each index published by ExportToEmail.
			ExportingAnimationDialog.setProgress(values[0]);
		}
		
		@Override
		protected void  onPostExecute(ExportResult exportResult) {
			// The progress dialog is dismissed before either the failure alert or the share
			// chooser appears.
			ExportingAnimationDialog.dismiss();
			
			if (!exportResult.IsSuccessful) {
				AlertDialog alertDialog = new AlertDialog.Builder(SequenceActionActivity.this).create();
				alertDialog.setTitle("Failure");
				alertDialog.setMessage("A problem occurred while creating the animation file: " + exportResult.Message);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			         // do nothing
			      }
				});
				alertDialog.show();		
			}
			else {
				String subject = "Watch my Stick Fighter creation!";
				String text = "To import the animation:\n\n";
				text += "Click the attachment while viewing this email on your phone\nOR\n";
				text += "1. Download it to your phone\n" +
						"2. Start up Stick Fighter\n";
				text += "3. Choose 'Import Animation'\n" +
						"4. Navigate to the file's location\n\n";
				text += "Don't have Stick Fighter? ";
				text += "Download it here -- " + "https://market.android.com/details?id=com.mitatix.stickfighter.activities";

				
				// The zip's path from the result is attached as a file URI, with an empty
				// recipient list and a custom "misc/sfa" type.
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("misc/sfa");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
				emailIntent.putExtra( android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + exportResult.Message));
				
				try {
					// If starting the chooser throws, the alert below tells the user where the SFA
					// file was left.
					startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				}
				catch(Exception e) {
					AlertDialog alertDialog = new AlertDialog.Builder(SequenceActionActivity.this).create();
					alertDialog.setTitle("Failure");
					alertDialog.setMessage("Error opening default 'send' application. The SFA file is stored on your SD card at: " + exportResult.Message);
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) {
				         // do nothing
				      }
					});
					alertDialog.show();
				}
			}
		}		
	}	
	
	//------------------------------------------------------------------------------------------------------------
    // ExportVideoAsyncTask
    //
    // Exports the current sequence to a video file
    //------------------------------------------------------------------------------------------------------------
	private class ExportVideoAsyncTask extends AsyncTask<Integer, Integer, ExportResult> {		
		
		/**
		 * Draws the frame onto the canvas that wraps the bitmap, copies the bitmap's pixels into
		 * the byte buffer and passes its backing array to the native WriteImage, returning that
		 * call's status code.
		 */
		private int SendImageToWrite(DrawableFrame frame, ByteBuffer byteBuffer, Bitmap bitmap, DrawInformation drawInformation, Canvas canvas) {
			// draw the frame
			frame.Draw(SequenceActionActivity.this, drawInformation, canvas, false, null, Sequence.ActiveSequence.GetBackgroundColor());
			// clear resets the position to 0 so each copy starts at the front; without it the
			// second copy would begin where the first ended and run out of room.
			byteBuffer.clear();
			bitmap.copyPixelsToBuffer(byteBuffer);
			
			// write the bitmap contents
			int writeStatus = StickFighterModule.WriteImage(byteBuffer.array());
			return writeStatus;
		}
		
		//------------------------------------------------------------------------------------------------------------
	    // ExportToVideo
	    //
	    // Creates a video file
	    //------------------------------------------------------------------------------------------------------------		
		private ExportResult ExportToVideo(int width, int height, int interpolatedFramesCount, int framesPerSecond) {			
			// Opens the native encoder, writes each key frame followed by interpolated frames up
			// to the next key frame, writes the last key frame, closes the encoder and returns the
			// video path or an error.
			ExportResult result;
			
			try {
				File sdCard = Environment.getExternalStorageDirectory();
				String sdCardPath = sdCard.getAbsolutePath();
				String videoFileName = StringUtils.ConvertToValidFileName(Sequence.ActiveSequence.Name + ".mpeg", Long.toString(new Date().getTime()) + ".mpeg");
				String videoFullFilePath = sdCardPath + "/Android/data/" + SequenceActionActivity.class.getPackage().getName() + "/cache/" + videoFileName;
				File file = new File(videoFullFilePath);
				file.getParentFile().mkdirs();

				// create the frame buffer (for int-to-byte conversion)
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bitmap);
				DrawInformation drawInformation = new DrawInformation(Sequence.ActiveSequence.HeightWidthRatio, canvas);

				// initialize the video file
				int bitRate = 400000;
				int initResult = StickFighterModule.BeginVideoEncoding(videoFullFilePath, bitRate, width, height, framesPerSecond);
				// Negative codes from BeginVideoEncoding are mapped to messages; any other value
				// lets encoding go on.
				switch(initResult) {
				case -1:
					return new ExportResult(false, "Could not find encoder");
				case -2:
					return new ExportResult(false, "Could not open codec");
				case -3:
					return new ExportResult(false, "Could not create file");
				case -4:
					return new ExportResult(false, "Could not create conversion context");
				case -5:
					return new ExportResult(false, "Could not allocate YUV420p buffer");
				case -6:
					return new ExportResult(false, "Could not allocate RGB565 pic");
				case -7:
					return new ExportResult(false, "Could not allocate YUV420p pic");
				default:
					// proceed
					break;
				}

				ArrayList<Frame> frames = Sequence.ActiveSequence.GetFrames(SequenceActionActivity.this);
				
				// for performance, map the names of the bodyparts and costumes
				for (Frame frame : frames) {
					frame.CreateAnimationObjectMap();
				}
				
				// send each frame to the video library, which will write the image to the video file
				int bufferSize = 2 * width * height;
				byte[] buffer = new byte[bufferSize];
				ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
				byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
				// With 3 interpolated frames this is 1 / 5 = 0.2, so the frames between two key
				// frames are drawn at 0.2, 0.4 and 0.6.
				float interpolatedAdvancementPercentage = 1f / (interpolatedFramesCount + 2);
				// Stops one before the last key frame because each pass also reads frame i + 1;
				// with 5 key frames and 3 interpolated frames, 4 * 4 + 1 = 17 images are written.
				for (int i = 0; i < frames.size() - 1; i++) {
					SendImageToWrite(frames.get(i), byteBuffer, bitmap, drawInformation, canvas);
					
					// interpolated frames
					for (int j = 0; j < interpolatedFramesCount; j++) {
						
						// check to see if the user canceled
						if (ShouldCancelExport) {
							// reset the reference points for each frame
							for (Frame frame : frames) {
								frame.ReleaseAnimationObjectMap();
							}
							
							// close the video stream
							StickFighterModule.FinishVideoEncoding();
							
							return new ExportResult(false, "Export canceled by user");
						}
						
						// Builds a temporary frame between key frames i and i + 1 at the fraction
						// (j + 1) * interpolatedAdvancementPercentage.
						DrawableFrame interpolatedFrame = Frame.Interpolate2(frames.get(i), frames.get(i + 1), (j + 1) * interpolatedAdvancementPercentage, SequenceActionActivity.this);
						int sendImageResult = SendImageToWrite(interpolatedFrame, byteBuffer, bitmap, drawInformation, canvas);
						// WriteImage uses its own code set, separate from BeginVideoEncoding's, so
						// the same number means a different failure here.
						switch(sendImageResult) {
						case -1:
							return new ExportResult(false, "Could not allocate YUV420p buffer");
						case -2:
							return new ExportResult(false, "Could not allocate RGB565 pic");
						case -3:
							return new ExportResult(false, "Could not allocate YUV420p pic");
						case -4:
							return new ExportResult(false, "Could not create scale context");
						default:
							// proceed
							break;
						}
					}
					
					// Reported after each key frame and its interpolated frames; with 5 key frames
					// the bar ends at 4 of 5.
					publishProgress(i + 1);
				}

				// write the last frame
				SendImageToWrite(frames.get(frames.size() - 1), byteBuffer, bitmap, drawInformation, canvas);

				// close the video stream
				StickFighterModule.FinishVideoEncoding();
				
				// reset the reference points for each frame
				for (Frame frame : frames) {
					frame.ReleaseAnimationObjectMap();
				}

				// The full path is carried in Message so onPostExecute can show it and register it
				// with the media store.
				result = new ExportResult(true, videoFullFilePath);
			}
			catch(Exception e) {
				// Any exception, including one thrown while drawing, becomes a failure result with
				// its message.
				e.printStackTrace();
				result = new ExportResult(false, e.getMessage());
			}
			
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			// Cleared before every run, as in the SFA export, so a stale cancel does not stop this
			// encode.
			ShouldCancelExport = false;
			onCreateDialog(EXPORTING_VIDEO_DIALOG);
		}	
		
		@Override
		protected ExportResult doInBackground(Integer ... values) {
			// get the args
			int width = values[0];
			// Indices 0 to 3 follow the argument order used in StartExportVideoTask.
			int height = values[1];
			int interpolatedFramesCount = values[2];
			int framesPerSecond = values[3];
			
			return ExportToVideo(width, height, interpolatedFramesCount, framesPerSecond);
		}
		
		@Override
		protected void onProgressUpdate(Integer ... values) {
			// Runs on the UI thread with the key-frame count published by ExportToVideo.
			ExportingVideoDialog.setProgress(values[0]);
		}
		
		/**
		 * Shows either the failure alert or the upload prompt, then dismisses the progress dialog
		 * last.
		 */
		@Override
		protected void  onPostExecute(final ExportResult nativeResult) {
			// check for success
			if (!nativeResult.IsSuccessful) {
				// show an error alertDialog
				AlertDialog alertDialog = new AlertDialog.Builder(SequenceActionActivity.this).create();
				alertDialog.setTitle("Failure");
				alertDialog.setMessage("A problem occurred while encoding the video file: " + nativeResult.Message);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			         // do nothing
			      }
				});
				alertDialog.show();		
			}
			// show an upload prompt
			else {
				// strip the leading slash and the "sdcard/" prefix
				String fileDestination = nativeResult.Message;
				// For "/sdcard/Android/data/x.mpeg" the slash is removed, then the 7 characters of
				// "sdcard/" are cut, leaving "Android/data/x.mpeg" for the message.
				if (fileDestination.startsWith("/")) fileDestination = fileDestination.substring(1);
				if (fileDestination.toLowerCase().startsWith("sdcard") && fileDestination.length() > 7) fileDestination = fileDestination.substring(7);
				
				// ask the user if they would like to upload it now
				AlertDialog alertDialog = new AlertDialog.Builder(SequenceActionActivity.this).create();
				alertDialog.setTitle("Success");
				alertDialog.setMessage("Video file created at " + fileDestination + " on your SD card. Would you like to upload the video?");
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			    	 
			    	  // The video file is added to the media store to get a content URI for
			    	  // sharing; DATE_ADDED is in seconds, so the millisecond clock is divided by
			    	  // 1000.
			    	  ContentValues content = new ContentValues(4);
			    	  content.put(MediaStore.Video.Media.TITLE, Sequence.ActiveSequence.Name);
			    	  content.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
			    	  content.put(MediaStore.Video.Media.MIME_TYPE, "video/mpeg");
			    	  content.put(MediaStore.Video.Media.DATA, nativeResult.Message);
			    	  ContentResolver resolver = getContentResolver();
			    	  // The URI returned by the insert is what the share intent attaches as its
			    	  // stream.
			    	  Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
			    	  
			    	  String text = "Don't have Stick Fighter? ";
			    	  text += "Download it here -- " + "https://market.android.com/details?id=com.mitatix.stickfighter.activities";

			    	  // upload video share intent
			    	  Intent shareIntent = new Intent();
			    	  shareIntent.setAction(android.content.Intent.ACTION_SEND);
			    	  shareIntent.setType("video/mpeg");
			    	  shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
			    	  shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, Sequence.ActiveSequence.Name);
			    	  shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			    	  shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Sequence.ActiveSequence.Name);
			    	  // The chooser lets the user pick which app receives the video.
			    	  startActivity(Intent.createChooser(shareIntent, "Upload video via:"));
			      }
				});
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int which) {
				     // do nothing
				  }
				});
				alertDialog.show();	
			}
			
			// Dismissed after the result dialog has been shown; the null check covers the case
			// where the field was never set.
			if (ExportingVideoDialog != null) ExportingVideoDialog.dismiss();
		}		
	}	
	
	//------------------------------------------------------------------------------------------------------------
    // DeleteAnimationAsyncTask
    //
    // Asynchronously removes the active sequence and all frames from the data store
    //------------------------------------------------------------------------------------------------------------	
	private class DeleteAnimationAsyncTask extends AsyncTask<Long, Long, Long> {
		/**
		 * Set when the task object is created on the UI thread, from the frames already held in
		 * memory by the active sequence.
		 */
		private int TotalFrames = Sequence.ActiveSequence.GetFrames(SequenceActionActivity.this).size();
		private int FramesDeleted = 0;
		
		@Override
		protected void onPreExecute() {
	        onCreateDialog(DELETING_ANIMATION_DIALOG);
	        // Starts the horizontal bar at zero; each deleted frame then adds its share of
	        // PROGRESS_MAX.
	        LoadingFramesDialog.setProgress(0);	        
		}
		
		@Override
		protected Long doInBackground(Long ... empty) {
			ArrayList<Frame> frames = Sequence.ActiveSequence.GetFrames(SequenceActionActivity.this);
			DataAccess dataAccess = new DataAccess(SequenceActionActivity.this);
			
			try {
				// If any delete throws, CommitTransaction is skipped, but the finally block still
				// calls FinishTransaction and closes the connection.
				dataAccess.BeginTransaction();
				for (Frame frame : frames) {
					dataAccess.DeleteFrame(frame);
					// The value is only a signal; the count of deleted frames is kept in
					// onProgressUpdate on the UI thread.
					publishProgress(0L);
				}
				
				dataAccess.DeleteSequence(Sequence.ActiveSequence);				
				dataAccess.CommitTransaction();
			}
			finally {
				dataAccess.FinishTransaction();
				dataAccess.close();
				dataAccess = null;				
			}			
			
			return 0L;
		}	
		
		@Override
		protected void onProgressUpdate(Long ... empty) {
			FramesDeleted++;
			
			// The count is turned into a percentage: 3 of 12 frames deleted gives 3 / 12 * 100 =
			// 25.
			int progress = (int)((double)FramesDeleted / TotalFrames * PROGRESS_MAX);
			LoadingFramesDialog.setProgress(progress);
		}		
		
		@Override
		protected void  onPostExecute(Long empty) {
	        LoadingFramesDialog.dismiss();
			// The shared sequence is cleared because it no longer exists in the data store, then
			// this activity closes.
			Sequence.ActiveSequence = null;
			
			SequenceActionActivity.this.finish();
		}		
	}	
	
	//------------------------------------------------------------------------------------------------------------
    // LoadFramesAsyncTask
    //
    // Asynchronously loads frames into memory
    //------------------------------------------------------------------------------------------------------------	
	private class LoadFramesAsyncTask extends AsyncTask<Long, Frame, ArrayList<Frame>> {
		private int TotalFrames = 0;
		private int FramesLoaded = 0;
		
		@Override
		protected void onPreExecute() {
	        // The loading dialog is an indeterminate spinner, so no percentage is needed to show
	        // activity.
	        onCreateDialog(LOADING_FRAMES_DIALOG);
			
	        LoadingFramesDialog.setProgress(0);	        
		}
		
		@Override
		protected ArrayList<Frame> doInBackground(Long ... sequenceIDs) {
			DataAccess dataAccess = new DataAccess(SequenceActionActivity.this);
			// Loads all frames of the sequence whose ID was passed from onResume in one call.
			ArrayList<Frame> frames = dataAccess.BulkLoadFrames(sequenceIDs[0]);
			dataAccess.close();
			
			return frames;
		}		
		
		@Override
		protected void onProgressUpdate(Frame ... frame) {
			FramesLoaded++;
			
			int progress = (int)((double)FramesLoaded / TotalFrames * PROGRESS_MAX);
			LoadingFramesDialog.setProgress(progress);
		}
		
		@Override
		protected void  onPostExecute(ArrayList<Frame> frames) {			
			// Runs on the UI thread; the list is handed to the active sequence before the spinner
			// is dismissed, so GetFrames returns the loaded frames afterwards.
			Sequence.ActiveSequence.SetFrames(frames);		

			LoadingFramesDialog.dismiss();
		}		
	}
}
