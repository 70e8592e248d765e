/*
 * Imports an .sfa archive, read from a file URI, into the local database while a progress dialog
 * is shown. newInstance stores the URI in the arguments, onCreate parses it, and onViewCreated
 * starts the background task once. The task opens the first zip entry and streams it through a SAX
 * handler. As elements arrive, the handler creates the sequence, frames, animation objects and
 * anchor points inside one transaction, mapping ids from the file to the new database ids. It
 * creates anchor connections at the end of the document. On success the dialog shows the title and
 * posts SequenceImportedEvent, and the open button later posts OpenImportedSequenceEvent.
 */
package com.mitatix.stickfighter.dialogs;

import android.app.Dialog;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitatix.stickfighter.R;
import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.data.LocalDatabase;
import com.mitatix.stickfighter.events.OpenImportedSequenceEvent;
import com.mitatix.stickfighter.events.SequenceImportedEvent;
import com.mitatix.stickfighter.model.AnchorPoint;
import com.mitatix.stickfighter.model.Frame;
import com.mitatix.stickfighter.model.Sequence;

import de.greenrobot.event.EventBus;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ImportSequenceDialogFragment extends DialogFragment {

    public static final String EXTRA_SFA_FILE_URI = "EXTRA_SFA_FILE_URI";

    /**
     * The URI is stored as a string in the arguments Bundle, so it survives recreation of the
     * fragment and is parsed back in onCreate.
     */
    public static ImportSequenceDialogFragment newInstance(Uri fileUri){
        final ImportSequenceDialogFragment fragment = new ImportSequenceDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_SFA_FILE_URI, fileUri.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created only in onViewCreated; the null check stops a second import when the view of the
     * retained fragment is recreated.
     */
    private ImportSequenceAsyncTask mImportTask;
    private ProgressBar             mProgressBarImporting;
    private Uri                     mSfaFileUri;
    /**
     * mIsFinished is set on the background thread and mImportedSequence in onPostExecute;
     * onCreateView reads both to restore the finished state.
     */
    private boolean                 mIsFinished;
    private Sequence                mImportedSequence;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the running task and its results across activity
        // recreation, and back-button dismissal is disabled.
        setCancelable(false);
        setRetainInstance(true);

        final String uriStr = getArguments().getString(EXTRA_SFA_FILE_URI);
        mSfaFileUri = Uri.parse(uriStr);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_import_sequence, container, false);

        mProgressBarImporting = (ProgressBar) root.findViewById(R.id.progressBarImporting);

        final Button cancelButton = (Button) root.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(false) does not stop the parse; isCancelled is checked only after
                // parsing, where it skips the commit, and onPostExecute is not called for a
                // cancelled task.
                if (mImportTask != null)
                    mImportTask.cancel(false);

                dismiss();
            }
        });

        final Button closeButton = (Button) root.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        root.findViewById(R.id.failedCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final Button openButton = (Button) root.findViewById(R.id.openButton);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The event carries no data and is posted after the dialog has been dismissed.
                EventBus.getDefault().post(new OpenImportedSequenceEvent());
            }
        });

        // Restores the finished view after recreation, showing the title of the sequence kept by
        // onPostExecute.
        if (mIsFinished) {
            root.findViewById(R.id.importingContainer).setVisibility(View.GONE);
            root.findViewById(R.id.finishedContainer).setVisibility(View.VISIBLE);
            final TextView finishedLabelTextView = (TextView) root.findViewById(R.id.finishedLabelTextView);
            finishedLabelTextView.setText(mImportedSequence.getTitle());
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mImportTask == null) {
            mImportTask = new ImportSequenceAsyncTask(mSfaFileUri);
            mImportTask.execute();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // keeps the retained dialog from being dismissed when its view is destroyed
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    /**
     * Produces the newly created sequence, or null if the import threw or the file had no entry.
     */
    private class ImportSequenceAsyncTask extends AsyncTask<Void, Integer, Sequence> {

        private Uri mFileUri;
        /**
         * Fetched once on the UI thread when the task is constructed, then used on the background
         * thread by importFromFile and XmlHandler.
         */
        private LocalDatabase mDataAccess;

        public ImportSequenceAsyncTask(final Uri fileUri) {
            mFileUri = fileUri;
            mDataAccess = DataAccess.getInstance();
        }

        @Override
        protected Sequence doInBackground(Void... params) {
            Sequence sequence = null;
            try {
                sequence = importFromFile(mFileUri);
                // Set only when importFromFile returns a sequence without throwing.
                mIsFinished = sequence != null;
            } catch (Exception e) {
                Log.e("ERROR", String.valueOf(e.getMessage()));
            }

            return sequence;
        }


        private Sequence importFromFile(final Uri fileUri)throws IOException, SAXException, ParserConfigurationException{
            // The path of the URI is opened directly as a local file.
            InputStream inputStream = new FileInputStream(fileUri.getPath());
            ZipInputStream zis = new ZipInputStream(inputStream);
            // Only the first entry is parsed, matching the single entry the exporter writes; an
            // archive with no entry returns null, and the dialog then shows the failed state.
            ZipEntry entry = zis.getNextEntry();
            Sequence sequence = null;
            if (entry != null) {
                // All rows created during parsing share one transaction. The commit is reached
                // only when parsing returns normally and the import was not cancelled, and
                // finishTransaction always ends the transaction.
                mDataAccess.beginTransaction();
                XmlHandler xmlHandler = new XmlHandler();
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    // imported files are untrusted, so external entities are not resolved where the parser allows it
                    try {
                        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                    }
                    xr.setContentHandler(xmlHandler);
                    // All database rows are created from XmlHandler callbacks during this call, on
                    // the background thread.
                    xr.parse(new InputSource(zis));
                    // A cancelled import is rolled back by finishTransaction.
                    if (!isCancelled()) mDataAccess.commitTransaction();
                    // Null if the document had no Sequence element.
                    sequence = xmlHandler.getSequence();
                } finally {
                    mDataAccess.finishTransaction();
                }
            }
            zis.close();

            return sequence;
        }

        private class XmlHandler extends DefaultHandler {
            public Sequence getSequence(){
                return this.mCurrentSequence;
            }

            public static final String ARGB_COLOR = "Color";
            public static final String ANCHOR_CONNECTION = "AC";
            public static final String ANCHOR_POINT = "AP";
            public static final String ANIMATION_OBJECT = "AO";
            public static final String FRAME = "Frame";
            public static final String SEQUENCE = "Sequence";
            public static final String ID = "ID";
            public static final String INDEX = "Index";
            public static final String FLAGS = "Flags";
            public static final String NAME = "Name";
            public static final String HEIGHT_WIDTH_RATIO = "HeightWidthRatio";
            public static final String BACKGROUND_COLOR = "BackgroundColor";
            public static final String FRAME_COUNT = "FrameCount";
            public static final String POSITION = "Position";
            public static final String ANIMATION_OBJECT_TYPE_ID = "TypeId";
            public static final String X = "X";
            public static final String Y = "Y";
            public static final String CONNECTED_ANCHOR_POINT_ID = "ConnPtId";

            /**
             * Maps ids from the file to newly created database ids. For animation objects, the
             * first sighting of a file id creates the object; later frames that carry the same id
             * only add detail for their own frame to that object.
             */
            private HashMap<Integer, Integer> OldToNewAnimationObjectsMap = new HashMap<Integer, Integer>();
            private HashMap<Integer, Integer> OldToNewAnchorPointsMap = new HashMap<Integer, Integer>();

            /**
             * Parallel lists in which each index is one connection: the new id of the owning
             * anchor point and the file id of the point it connects to. They are resolved in
             * endDocument because the connected point may appear later in the file.
             */
            private ArrayList<Integer> AnchorPointBasesForAnchorConnections = new ArrayList<Integer>();
            private ArrayList<Integer> AnchorPointOldIdsForAnchorConnections = new ArrayList<Integer>();
            /**
             * Taken from the FrameCount attribute and used only to compute progress.
             */
            private int mTotalFrames;

            /**
             * Parsing context set by enclosing elements: Frame needs the current sequence, AO
             * needs the current frame, AP needs the current frame and animation object, and AC
             * needs the current anchor point.
             */
            private Sequence mCurrentSequence = null;
            private  Frame mCurrentFrame = null;
            private Integer mCurrentAnimationObjectID = null;
            private AnchorPoint mCurrentAnchorPoint = null;

            @Override
            public void startDocument() throws SAXException {
            }

            @Override
            public void endDocument() throws SAXException {
                // For example, AP 7 is created as 120 and holds an AC with ConnPtId 9, and AP 9 is
                // created later as 125; this loop then calls createNewAnchorConnection(120, 125).
                for (int i = 0 ; i < AnchorPointBasesForAnchorConnections.size(); i++){
                    int anchorPointId = AnchorPointBasesForAnchorConnections.get(i);
                    int oldConnectedAnchorPointId = AnchorPointOldIdsForAnchorConnections.get(i);
                    int newConnectedAnchorPointId = OldToNewAnchorPointsMap.get(oldConnectedAnchorPointId);
                    mDataAccess.createNewAnchorConnection(anchorPointId, newConnectedAnchorPointId);
                }
            }

            @Override
            public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException {
                if (localName.equals(ANCHOR_CONNECTION)){
                    int connectedAnchorPointId = Integer.parseInt(attributes.getValue(CONNECTED_ANCHOR_POINT_ID));
                    AnchorPointBasesForAnchorConnections.add(mCurrentAnchorPoint.ID);
                    AnchorPointOldIdsForAnchorConnections.add(connectedAnchorPointId);
                }else if (localName.equals(ANCHOR_POINT)){
                    int id = Integer.parseInt(attributes.getValue(ID));
                    short flags = Short.parseShort(attributes.getValue(FLAGS));
                    int index = Integer.parseInt(attributes.getValue(INDEX));
                    float x = Float.parseFloat(attributes.getValue(X));
                    float y = Float.parseFloat(attributes.getValue(Y));
                    // The new anchor point belongs to the current animation object in the current
                    // frame, at position (X, Y) with the given index and flags.
                    mCurrentAnchorPoint = mDataAccess.createNewAnchorPoint(mCurrentAnimationObjectID, mCurrentFrame.ID, new PointF(x, y), index, flags);
                    OldToNewAnchorPointsMap.put(id, mCurrentAnchorPoint.ID);
                }else if (localName.equals(ANIMATION_OBJECT)){
                    int id = Integer.parseInt(attributes.getValue(ID));
                    int animationObjectTypeId = Integer.parseInt(attributes.getValue(ANIMATION_OBJECT_TYPE_ID));
                    int argbColor = Integer.parseInt(attributes.getValue(ARGB_COLOR));
                    // The lookup is keyed by the id from the file; a hit reuses the object created
                    // for an earlier frame.
                    mCurrentAnimationObjectID = OldToNewAnimationObjectsMap.get(id);
                    if (mCurrentAnimationObjectID == null){
                        mCurrentAnimationObjectID = mDataAccess.addAnimationObject(mCurrentFrame, animationObjectTypeId, argbColor).ID;
                        OldToNewAnimationObjectsMap.put(id, mCurrentAnimationObjectID);
                    }

                    // Runs for each occurrence, including the first, to record the color of the
                    // object in this frame.
                    mDataAccess.updateAnimationObjectDetail(mCurrentAnimationObjectID, mCurrentFrame.ID, argbColor);
                }else if (localName.equals(FRAME)){
                    Long.parseLong(attributes.getValue(ID));
                    int position = Integer.parseInt(attributes.getValue(POSITION));
                    // The frame is created under the new sequence at the position given in the
                    // file.
                    mCurrentFrame = mDataAccess.addFrame(mCurrentSequence.getId(), position);

                    // For example, position 3 of 12 total frames gives 3/12*100 = 25.
                    int progress = (int)((((float)position) / (float)mTotalFrames) * 100);
                    publishProgress(progress);
                }else if (localName.equals(SEQUENCE)){
                    String sequenceName = attributes.getValue(NAME);
                    float heightWidthRatio = Float.parseFloat(attributes.getValue(HEIGHT_WIDTH_RATIO));
                    mTotalFrames = Integer.parseInt(attributes.getValue(FRAME_COUNT));
                    String backgroundColorStr = attributes.getValue(BACKGROUND_COLOR);
                    // The exporter writes the color with String.valueOf, so parseInt reads a
                    // negative value back unchanged; a file without the attribute gets 0xffffffff.
                    int i = backgroundColorStr == null ? 0xffffffff :  Integer.parseInt(backgroundColorStr);
                    mCurrentSequence = mDataAccess.addSequence(sequenceName, heightWidthRatio, i);
                }
            }

            @Override
            public void endElement(String namespaceURI, String localName,
                                   String qName) {
            }
        }

        @Override
        protected void onPostExecute(Sequence sequence) {
            // Runs on the UI thread after doInBackground, with the sequence it returned.
            View root = getView();
            root.findViewById(R.id.importingContainer).setVisibility(View.GONE);
            // A file that gave no sequence ends in the error state.
            if (sequence == null) {
                root.findViewById(R.id.failedContainer).setVisibility(View.VISIBLE);
                return;
            }
            root.findViewById(R.id.finishedContainer).setVisibility(View.VISIBLE);
            mImportedSequence = sequence;
            final TextView finishedLabelTextView = (TextView) root.findViewById(R.id.finishedLabelTextView);
            finishedLabelTextView.setText(sequence.getTitle());
            // Posted only when a sequence was created, so subscribers never receive a null
            // sequence.
            EventBus.getDefault().post(new SequenceImportedEvent(sequence, true, null));
        }

        @Override
        protected void onProgressUpdate(Integer... indexes) {
            int index = indexes[0];
            // Runs on the UI thread with each value passed to publishProgress.
            mProgressBarImporting.setProgress(index);
        }
    }
}
