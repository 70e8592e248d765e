/*
 * Imports a zipped animation, named by the activity's intent data, into the local database and
 * then closes. onCreate opens the stream and hands it to ImportSequenceAsyncTask. The task unzips
 * the first entry and streams it through a SAX parser. Its XmlHandler creates the sequence,
 * frames, animation objects and anchor points as their elements arrive, all inside one DataAccess
 * transaction. The Sequence element's frame count swaps the spinner dialog for a progress bar, and
 * each Frame element moves the bar on by one. The task's result code picks the final toast, then
 * both dialogs are dismissed and the activity finishes.
 */
package com.mitatix.stickfighter.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.mitatix.stickfighter.R;
import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.sequences.AnchorPoint;
import com.mitatix.stickfighter.sequences.AnimationObject;
import com.mitatix.stickfighter.sequences.Frame;
import com.mitatix.stickfighter.sequences.Sequence;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ImportAnimationActivity extends Activity {

	/**
	 * Dialog ids that onCreateDialog switches on; the import task calls onCreateDialog itself with
	 * these values.
	 */
	private static final int DECOMPRESSING_DIALOG = 1;
	private static final int IMPORTING_SEQUENCE_DIALOG = 2;
	
	/**
	 * Hold the dialogs that onCreateDialog last built, so the import task can update and dismiss
	 * them; null until built.
	 */
	private ProgressDialog DecompressProgressDialog = null;
	private ProgressDialog ImportProgressDialog = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this activity is shown, including during the background
        // import.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.import_animation);

        try {
            // The intent's data URI names the file to import; if opening it throws, the catch
            // below shows a toast and closes the activity without starting the task.
            InputStream attachment = this.getContentResolver().openInputStream(this.getIntent().getData());

            ImportSequenceAsyncTask AsyncTask = new ImportSequenceAsyncTask();
            // execute runs onPreExecute on this thread, then doInBackground, and so
            // ImportFromFile, on a background thread.
            AsyncTask.execute(attachment);
        } catch (Exception ex) {
            Toast.makeText(this, "Error reading animation file.", Toast.LENGTH_LONG).show();
            this.finish();
        }
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		// Each case both builds and shows its dialog, so calling this method directly is enough to
		// put the dialog on screen.
		Dialog dialog = null;
		
        switch (id) {
        case DECOMPRESSING_DIALOG:
            this.DecompressProgressDialog = new ProgressDialog(this);
            this.DecompressProgressDialog.setCancelable(false);
            this.DecompressProgressDialog.setIndeterminate(true);
            this.DecompressProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.DecompressProgressDialog.setMessage("Decompressing animation file.\nPlease wait...");
            this.DecompressProgressDialog.show();
            
            dialog = this.DecompressProgressDialog;
        	break;
        case IMPORTING_SEQUENCE_DIALOG:
            this.ImportProgressDialog = new ProgressDialog(this);
            this.ImportProgressDialog.setCancelable(false);
            this.ImportProgressDialog.setIndeterminate(false);
            this.ImportProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.ImportProgressDialog.setMessage("Importing animation.\nPlease wait...");
            this.ImportProgressDialog.show();
            
        	dialog = this.ImportProgressDialog;
            break;
            // Any other id clears both stored dialogs and returns null.
            default:
            this.DecompressProgressDialog = null;
            this.ImportProgressDialog = null;
        }
        
        return dialog;
    }
	
	/**
	 * Background import that takes the zip stream and returns a status: 1 for success, or -1 to -4
	 * for a configuration, parse, read or other failure.
	 */
	private class ImportSequenceAsyncTask extends AsyncTask<InputStream, Integer, Long> {
		
		/**
		 * Progress state: the first progress update carries the total frame count and sets
		 * HasInitializedFrames, and each later update adds one to CurrentProgress.
		 */
		private int TotalFrames = 0;
		private int CurrentProgress = 0;
		private boolean HasInitializedFrames = false;
		
		/**
		 * Opened in ImportFromFile and shared with XmlHandler, which writes every record through
		 * it.
		 */
		private DataAccess DbAccess = null;
		
		private void ImportFromFile(InputStream ZipFileStream) throws ParserConfigurationException, SAXException, IOException {
			ZipInputStream zis = new ZipInputStream(ZipFileStream);
			try {
			// Only the first zip entry is read as the animation XML; an archive with no entries
			// writes nothing, and doInBackground still returns 1.
			ZipEntry AnimationFileEntry = zis.getNextEntry();
			
			if (AnimationFileEntry != null) {
				this.DbAccess = new DataAccess(ImportAnimationActivity.this);
				
				// Every row the handler creates is written inside this one transaction.
				this.DbAccess.BeginTransaction();

				try {
					// Get a SAXParser from the SAXParserFactory
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp;
					sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// External entities are resolved to empty content
					xr.setEntityResolver(new EntityResolver() {
						public InputSource resolveEntity(String publicId, String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					// this.new binds the handler to this task, which gives it access to DbAccess
					// and publishProgress.
					XmlHandler wxp = this.new XmlHandler();
					xr.setContentHandler(wxp);
					// The parser reads straight from the ZipInputStream, which is positioned at
					// the first entry's data, so the XML is never unpacked to disk.
					xr.parse(new InputSource(zis));
					
					// Reached only when the whole document parsed without throwing;
					// FinishTransaction and close in the finally run either way.
					this.DbAccess.CommitTransaction();
				} finally {
					this.DbAccess.FinishTransaction();
					this.DbAccess.close();
				}
			}

			} finally {
				// Closing the zip stream also closes the attachment stream it wraps.
				zis.close();
			}
		}
		
		@Override
		protected void onPreExecute() {
			// Shows the indeterminate spinner until the Sequence element reports a frame count.
			ImportAnimationActivity.this.onCreateDialog(DECOMPRESSING_DIALOG);
		}
		
		@Override
		protected Long doInBackground(InputStream... ZipFileStream) {
			// Exceptions become codes, since the return value is all that onPostExecute receives;
			// the catches go from specific types to the general Exception fallback.
			try {
				this.ImportFromFile(ZipFileStream[0]);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return -1l;
			} catch (SAXException e) {
				e.printStackTrace();
				return -2l;
			} catch (IOException e) {
				e.printStackTrace();
				return -3l;
			} catch (Exception e) {
				e.printStackTrace();
				return -4l;
			}

			return 1l;
		}
		
		@Override
		protected void onProgressUpdate(Integer... TotalFramesOrCurrentFrame) {
			// Relies on the Sequence element coming before every Frame element: the first call
			// must carry the frame count, and the later calls from Frame elements carry no value.
			if (this.HasInitializedFrames) {
				this.CurrentProgress++;
				ImportAnimationActivity.this.ImportProgressDialog.setProgress(this.CurrentProgress);
			} else {
				this.HasInitializedFrames = true;
				// Example: a FrameCount of 12 dismisses the spinner and shows a bar with a maximum
				// of 12, and the twelve Frame updates then take it from 1 to 12.
				this.TotalFrames = TotalFramesOrCurrentFrame[0];
				
				ImportAnimationActivity.this.DecompressProgressDialog.dismiss();
				ImportAnimationActivity.this.onCreateDialog(IMPORTING_SEQUENCE_DIALOG);
				
				ImportAnimationActivity.this.ImportProgressDialog.setMax(this.TotalFrames);
				ImportAnimationActivity.this.ImportProgressDialog.setProgress(0);
			}
		}
		
		@Override
		protected void onPostExecute(Long Success) {
			
			// Success is unboxed for each comparison; any value outside -1 to -4, normally 1,
			// counts as success.
			if (Success == -1) {
				Toast.makeText(ImportAnimationActivity.this, "Error configuring animation parser.", Toast.LENGTH_LONG).show();
			} else if (Success == -2) {
				Toast.makeText(ImportAnimationActivity.this, "Error parsing animation file.", Toast.LENGTH_LONG).show();
			} else if (Success == -3) {
				Toast.makeText(ImportAnimationActivity.this, "Error reading animation file.", Toast.LENGTH_LONG).show();
			} else if (Success == -4) {
				Toast.makeText(ImportAnimationActivity.this, "Unknown error importing animation.", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ImportAnimationActivity.this, "Successfully imported animation!", Toast.LENGTH_LONG).show();
			}
			
			// Either dialog may never have been built or may already be gone, hence the null
			// checks and the swallowed exceptions.
			if (ImportAnimationActivity.this.ImportProgressDialog != null) {
				try {
					ImportAnimationActivity.this.ImportProgressDialog.dismiss();
				} catch (Exception Ex) {
					// Do nothing if the dialog isn't visible
				}
			}
			if (ImportAnimationActivity.this.DecompressProgressDialog != null) {
				try {
					ImportAnimationActivity.this.DecompressProgressDialog.dismiss();
				} catch (Exception Ex) {
					// Do nothing if the dialog isn't visible
				}
			}
			
			// The activity closes whatever the outcome.
			ImportAnimationActivity.this.finish();
		}

		/**
		 * SAX handler that writes the XML into the database as each start tag arrives. Only
		 * startElement and endDocument do any work. The Current fields hold the latest Sequence,
		 * Frame, AO and AP seen, so each element relies on its parents having come before it.
		 */
		private class XmlHandler extends DefaultHandler{

			public static final String SEQUENCE = "Sequence";
			public static final String NAME = "Name";
			public static final String HEIGHT_WIDTH_RATIO = "HeightWidthRatio";
			public static final String BACKGROUND_COLOR = "BackgroundColor";
			public static final String FRAME_COUNT = "FrameCount";
			public static final String FRAME = "Frame";
			public static final String POSITION = "Position";
			public static final String ARGB_COLOR = "Color";
			public static final String ANIMATION_OBJECT_TYPE_ID = "TypeId";
			public static final String ANCHOR_POINT = "AP";
			public static final String ANCHOR_CONNECTION = "AC";
			public static final String CONNECTED_ANCHOR_POINT_ID = "ConnPtId";
			public static final String Y = "Y";
			public static final String X = "X";
			public static final String INDEX = "Index";
			public static final String FLAGS = "Flags";
			public static final String ID = "ID";
			public static final String ANIMATION_OBJECT = "AO";
			
			/**
			 * Map the ids used in the file to the records created here, because the database gives
			 * the imported rows new ids.
			 */
			private HashMap<Long, Frame> OldToNewFramesMap = new HashMap<Long, Frame>();
			private HashMap<Long, AnimationObject> OldToNewAnimationObjectsMap = new HashMap<Long, AnimationObject>();
			private HashMap<Long, AnchorPoint> OldToNewAnchorPointsMap = new HashMap<Long, AnchorPoint>();
			/**
			 * Parallel lists filled by AC elements: at each index, the new id of the anchor point
			 * that the connection sits under and the file id of the point it connects to.
			 */
			private ArrayList<Long> AnchorPointBasesForAnchorConnections = new ArrayList<Long>();
			private ArrayList<Long> AnchorPointOldIdsForAnchorConnections = new ArrayList<Long>();
			
			private Sequence CurrentSequence = null;
			private Frame CurrentFrame = null;
			private AnimationObject CurrentAnimationObject = null;
			private AnchorPoint CurrentAnchorPoint = null;
			
			@Override
			public void startDocument() throws SAXException {
			}

			@Override
			public void endDocument() throws SAXException {
				// Connections are made only at the end because an AC may name a point that appears
				// later in the file. Example: an AC under an AP with new id 42 has ConnPtId 7;
				// once file id 7 has become new point 58, this creates the connection from 42 to
				// 58.
				for (int i = 0; i < this.AnchorPointBasesForAnchorConnections.size(); i++) {
					long AnchorPointId = this.AnchorPointBasesForAnchorConnections.get(i);
					long OldConnectedAnchorPointId = this.AnchorPointOldIdsForAnchorConnections.get(i);
					long NewConnectedAnchorPointId = this.OldToNewAnchorPointsMap.get(OldConnectedAnchorPointId).ID;
					
					ImportSequenceAsyncTask.this.DbAccess.CreateNewAnchorConnection(AnchorPointId, NewConnectedAnchorPointId);
				}
			}

			@Override
			public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException{
				
				if (localName.equals(ANCHOR_CONNECTION)) {
					long OldConnectedAnchorPointId = Long.parseLong(atts.getValue(CONNECTED_ANCHOR_POINT_ID));
					
					// Uses the current AP, so an AC must come after an AP.
					this.AnchorPointBasesForAnchorConnections.add(this.CurrentAnchorPoint.ID);
					this.AnchorPointOldIdsForAnchorConnections.add(OldConnectedAnchorPointId);
				} else if (localName.equals(ANCHOR_POINT)) {
					long Id = Long.parseLong(atts.getValue(ID));
					int Flags = Integer.parseInt(atts.getValue(FLAGS));
					int Index = Integer.parseInt(atts.getValue(INDEX));
					float x = Float.parseFloat(atts.getValue(X));
					float y = Float.parseFloat(atts.getValue(Y));
					
					// Each AP is stored against the current frame and animation object, so both
					// must have been seen first.
					this.CurrentAnchorPoint = ImportSequenceAsyncTask.this.DbAccess.CreateNewAnchorPoint(this.CurrentAnimationObject.ID, this.CurrentFrame.ID, new PointF(x, y), Index, Flags);
					this.OldToNewAnchorPointsMap.put(Id, this.CurrentAnchorPoint);
				} else if (localName.equals(ANIMATION_OBJECT)) {
					long Id = Long.parseLong(atts.getValue(ID));
					int TypeId = Integer.parseInt(atts.getValue(ANIMATION_OBJECT_TYPE_ID));
					int Color = Integer.parseInt(atts.getValue(ARGB_COLOR));
					
					// The same AO id appears once per frame: the object is created only on its
					// first appearance, and every appearance, the first included, writes this
					// frame's detail with its colour.
					this.CurrentAnimationObject = this.OldToNewAnimationObjectsMap.get(Id);
					if (this.CurrentAnimationObject == null) {
						this.CurrentAnimationObject = ImportSequenceAsyncTask.this.DbAccess.CreateNewAnimationObject(this.CurrentFrame, TypeId, Color);
						this.OldToNewAnimationObjectsMap.put(Id, this.CurrentAnimationObject);
					}
					
					ImportSequenceAsyncTask.this.DbAccess.UpdateAnimationObjectDetail(this.CurrentAnimationObject.ID, this.CurrentFrame.ID, Color);
				} else if (localName.equals(FRAME)) {
					long Id = Long.parseLong(atts.getValue(ID));
					int Position = Integer.parseInt(atts.getValue(POSITION));
					
					// Frames point at the sequence made from the Sequence element, which must
					// therefore come first.
					this.CurrentFrame = ImportSequenceAsyncTask.this.DbAccess.CreateNewFrame(this.CurrentSequence.ID, Position);
					this.OldToNewFramesMap.put(Id, this.CurrentFrame);
					
					// No argument: onProgressUpdate only counts these calls.
					ImportSequenceAsyncTask.this.publishProgress();
				} else if (localName.equals(SEQUENCE)) {
					String Name = atts.getValue(NAME);
					float HeightWidthRatio = Float.parseFloat(atts.getValue(HEIGHT_WIDTH_RATIO));
					int TotalFrames = Integer.parseInt(atts.getValue(FRAME_COUNT));
					String BackgroundColorString = atts.getValue(BACKGROUND_COLOR);
					// BackgroundColor is optional; when it is absent the sequence gets
					// Color.WHITE.
					int BackgroundColor = (BackgroundColorString == null ? Color.WHITE : Integer.parseInt(BackgroundColorString));
					
					this.CurrentSequence = ImportSequenceAsyncTask.this.DbAccess.CreateNewSequence(Name, HeightWidthRatio, BackgroundColor);
					
					// The single-argument call that sets up the progress bar.
					ImportSequenceAsyncTask.this.publishProgress(TotalFrames);
				}
			}

			@Override
			public void endElement(String namespaceURI, String localName, String qName) {
			}
		}
	}
}
