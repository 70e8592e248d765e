/*
 * Exports the active sequence to an archive on external storage while a progress dialog is shown.
 * onViewCreated starts a background task once. The task writes every frame into an XML file in the
 * public Documents directory, which fills the first half of the progress bar. It then zips that
 * XML into an .sfa file, which fills the second half, and deletes the XML. The fragment is
 * retained, so the task, mIsFinished and mSfaFile outlive view recreation, and onCreateView uses
 * them to show the finished state again with the archive path and a share action.
 */
package com.mitatix.stickfighter.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import com.mitatix.stickfighter.model.Frame;
import com.mitatix.stickfighter.model.Sequence;
import com.mitatix.stickfighter.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExportSequenceDialogFragment extends DialogFragment {

    /**
     * Created only in onViewCreated; its null check stops a second export when the view of the
     * retained fragment is recreated.
     */
    private ExportSequenceAsyncTask   mExportTask;
    private ProgressBar              mProgressBarExporting;
    /**
     * Temporary file that is deleted after zipping, on cancellation or when an exception is caught
     * in doInBackground.
     */
    private File                     mXmlFile;
    /**
     * Set by writeSfaFile; the share button and the finished label read it once the export has
     * finished.
     */
    private File                     mSfaFile;
    /**
     * Written on the background thread and read on the UI thread by onCreateView and
     * onPostExecute; it becomes true only after both files have been written without cancellation.
     */
    private boolean                  mIsFinished;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without back-button dismissal, only the buttons can close the dialog; retaining the
        // instance keeps the running task and its results across activity recreation.
        setCancelable(false);
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_export_sequence, container, false);

        mProgressBarExporting = (ProgressBar) root.findViewById(R.id.progressBarExporting);

        final Button cancelButton = (Button) root.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(false) does not interrupt the thread; the task checks isCancelled between
                // frames and between zip chunks, deletes its partial files and returns.
                if (mExportTask != null)
                    mExportTask.cancel(false);

                dismiss();
            }
        });

        final Button shareButton = (Button) root.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Shares the archive path set by writeSfaFile as a file URI stream.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mSfaFile));
                shareIntent.setType("xml/sfa");
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share)));
            }
        });

        final Button closeButton = (Button) root.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // onPostExecute only updates the view that existed when the task ended, so a view
        // recreated later, for example after rotation, is switched to the finished state here.
        if (mIsFinished){
            root.findViewById(R.id.exportingContainer).setVisibility(View.GONE);
            root.findViewById(R.id.finishedContainer).setVisibility(View.VISIBLE);
            final TextView finishedLabelTextView = (TextView) root.findViewById(R.id.finishedLabelTextView);
            finishedLabelTextView.setText(mSfaFile.getAbsolutePath());
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Because the instance is retained, later calls find the task already set and do not start
        // another export.
        if (mExportTask == null){
            // Only the id of the sequence that is active at this moment is passed; the sequence
            // itself is loaded on the background thread.
            mExportTask = new ExportSequenceAsyncTask(Sequence.getActiveSequence().getId());
            mExportTask.execute();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // requestFeature must be called before the window content is added, so it is done while
        // the dialog is being created.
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

    private class ExportSequenceAsyncTask extends AsyncTask<Void, Integer, Void> {
        private final long          mSequenceId;

        public ExportSequenceAsyncTask(final long sequenceId)
        {
            mSequenceId = sequenceId;
        }

        @Override
        protected Void doInBackground(Void ... params) {
            // Any exception is logged here rather than rethrown; mIsFinished stays false, so
            // onPostExecute leaves the dialog in its exporting state.
            final Sequence sequence = DataAccess.getInstance().getSequenceById(mSequenceId);
            try {
                // writeXmlFile also returns normally when cancelled, so cancellation is checked
                // again before zipping.
                writeXmlFile(sequence);
                if (!isCancelled()) {
                    writeSfaFile(sequence, mXmlFile);
                    mIsFinished = true;
                }
            } catch (Exception e){
                Log.e("ERROR", String.valueOf(e.getMessage()));
                // The temporary XML of a failed export is removed.
                if (mXmlFile != null) mXmlFile.delete();
            }

            return null;
        }

        private void writeXmlFile(Sequence sequence) throws IOException
        {
            final int frameCount = sequence.getFrames().size();
            // Both the XML and the .sfa file are written to this directory, and missing parent
            // directories are created.
            final File cacheDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            String cacheDirPath = cacheDir.getAbsolutePath();
            String videoFullFilePath = StringUtils.convertToValidFilePath(cacheDirPath + "/", sequence.getTitle() + "_backup", "Animation_backup", ".xml");
            mXmlFile = new File(videoFullFilePath);
            mXmlFile.getParentFile().mkdirs();

            FileOutputStream fos = new FileOutputStream(mXmlFile);

            // Only the title is escaped with xmlEncode; the other attributes are numbers.
            // FrameCount becomes the total that the importer uses for its progress.
            fos.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>".getBytes());
            fos.write("<Sequence Name=\"".getBytes());
            fos.write(StringUtils.xmlEncode(sequence.getTitle()).getBytes());
            fos.write("\" HeightWidthRatio=\"".getBytes());
            fos.write(String.valueOf(sequence.getHeightWidthRatio()).getBytes());
            fos.write("\" FrameCount=\"".getBytes());
            fos.write(String.valueOf(frameCount).getBytes());
            fos.write("\" BackgroundColor=\"".getBytes());
            fos.write(String.valueOf(sequence.getBackgroundColor()).getBytes());
            fos.write("\">".getBytes());

            for (int i = 0; i < frameCount; i++) {
                if (isCancelled()) {
                    fos.close();
                    mXmlFile.delete();
                    return;
                }

                // Each frame appends its own element markup from Frame.GetXml inside the Sequence
                // element.
                Frame frame = sequence.getFrames().getAtPosition(i);
                fos.write(frame.GetXml().getBytes());

                // The XML phase covers 0 to 49. With 10 frames, i = 5 gives 5/10*50 = 25, and the
                // last frame (i = 9) gives 45.
                int progress = (int)( ((float)i / frameCount) * 50);
                publishProgress(progress);
            }

            fos.write("</Sequence>".getBytes());
            fos.close();
        }

        private void writeSfaFile(Sequence sequence, File xmlFile) throws IOException
        {
            File cacheDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            String cacheDirPath = cacheDir.getAbsolutePath();
            String videoFullFilePath = StringUtils.convertToValidFilePath(
                    cacheDirPath + "/", sequence.getTitle() + "_backup", "Animation_backup", ".sfa");
            mSfaFile = new File(videoFullFilePath);
            mSfaFile.getParentFile().mkdirs();

            BufferedInputStream origin = null;
            // The XML size is the total for the progress of the zip phase.
            final long totalBytes = xmlFile.length();
            FileOutputStream dest = new FileOutputStream(mSfaFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[2048];
            FileInputStream fi = new FileInputStream(xmlFile);
            origin = new BufferedInputStream(fi, 2048);

            // The archive holds a single entry named after the XML file; the importer reads only
            // the first entry.
            ZipEntry entry = new ZipEntry(xmlFile.getName());
            out.putNextEntry(entry);
            long bytesRead = 0;
            int count = 0;
            while ((count = origin.read(data, 0, 2048)) != -1) {
                if (isCancelled())
                {
                    origin.close();
                    out.close();
                    mXmlFile.delete();
                    mSfaFile.delete();
                    return;
                }

                out.write(data, 0, count);
                bytesRead += count;

                // The zip phase covers 50 to 100. With an XML of 8192 bytes, the first 2048-byte
                // chunk gives 0.25*50+50 = 62.5, truncated to 62.
                int progress = (int)( ((float)bytesRead / totalBytes) * 50 + 50);
                publishProgress(progress);
            }
            origin.close();
            out.close();

            // Only the archive is kept once zipping has succeeded.
            mXmlFile.delete();
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs on the UI thread and switches the dialog to its finished state, showing the
            // archive path, only when the export finished.
            if (!mIsFinished) return;
            View root = getView();
            root.findViewById(R.id.exportingContainer).setVisibility(View.GONE);
            root.findViewById(R.id.finishedContainer).setVisibility(View.VISIBLE);
            final TextView finishedLabelTextView = (TextView) root.findViewById(R.id.finishedLabelTextView);
            finishedLabelTextView.setText(mSfaFile.getAbsolutePath());
        }

        @Override
        protected void onProgressUpdate(Integer... indexes) {
            // Runs on the UI thread with each value passed to publishProgress.
            int index = indexes[0];
            mProgressBarExporting.setProgress(index);

        }
    }
}
