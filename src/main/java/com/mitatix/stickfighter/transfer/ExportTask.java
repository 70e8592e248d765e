package com.mitatix.stickfighter.transfer;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.storage.GameRepository;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Exports a sequence from the repository into an SFA backup file.
 */
class ExportTask extends AsyncTask<Void, Integer, Void>
{
  final ExportSequenceDialog owner;  // Caller
  private final long sequenceId;     // DB id of sequence to export


  public ExportTask(ExportSequenceDialog exportDialog, long id)
  {
    owner = exportDialog;
    sequenceId = id;
  }

  /**
   * Builds and writes the XML file that is zipped into the SFA backup file.
   * This file contains the sequence properties and all of its frames.
   * Writing it makes up the first 50% of the progress.
   *
   * @param sequence  Sequence to export
   * @throws IOException  Problem writing XML file
   */
  private void writeXml(Sequence sequence) throws IOException
  {
    // Build xml string representation and write file
    int frameCount = sequence.getFrames().size();
    // Path of the temporary XML file is kept in owner.frameDir so that writeZip, the cancel
    // branches and exportSequence can all reach the same file.
    String filename = getBackupFilename(sequence, ".xml");
    owner.frameDir = new File(filename);
    // Creates the public Documents folder if it is missing. The result is not checked, so a
    // failure surfaces as an IOException from the stream below.
    owner.frameDir.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(owner.frameDir);
    try {
    out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>".getBytes());
    out.write("<Sequence Name=\"".getBytes());
    out.write(StringUtils.xmlEncode(sequence.getName()).getBytes());
    out.write("\" HeightWidthRatio=\"".getBytes());
    out.write(String.valueOf(sequence.getHeightWidthRatio()).getBytes());
    out.write("\" FrameCount=\"".getBytes());
    out.write(String.valueOf(frameCount).getBytes());
    out.write("\" BackgroundColor=\"".getBytes());
    out.write(String.valueOf(sequence.getBackgroundColor()).getBytes());
    out.write("\">".getBytes());
    // On an empty sequence this loop is skipped, so the division by frameCount below never runs
    // with zero.
    for (int i = 0; i < frameCount; i++) {
      // Cancel is checked before each frame. The partial XML is deleted and the method returns
      // normally, so the caller must check isCancelled again itself.
      if (isCancelled()) {
        out.close();
        owner.frameDir.delete();
        return;
      }
      // Write frame xml
      Frame frame = sequence.getFrames().getAtPosition(i);
      out.write(frame.toXml().getBytes());
      // Progress is reported before frame i is counted and is scaled to 0..49. With 4 frames it
      // reports 0, 12, 25 and 37.
      float progressOfTask = ((i + 0.0f) / frameCount);
      publishProgress((int) (progressOfTask * 50));
    }
    out.write("</Sequence>".getBytes());
    } finally {
      out.close();
    }
  }


  /**
   * Zip xml file into sfa backup file.
   *
   * @param sequence  Sequence to export
   * @param file      XML file to zip
   * @throws IOException  Problem reading/writing file(s)
   */
  private void writeZip(Sequence sequence, File file) throws IOException
  {
    // Start writing zip file
    String filename = getBackupFilename(sequence, ".sfa");
    owner.outputFile = new File(filename);
    owner.outputFile.getParentFile().mkdirs();

    // Output stream
    long totalBytes = file.length();
    long bytesSoFar = 0;
    int readSize = 2048;
    FileOutputStream dest = new FileOutputStream(owner.outputFile);
    ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(dest));
    BufferedInputStream inStream = null;
    try {
    byte data[] = new byte[readSize];

    // Input stream
    inStream = new BufferedInputStream(new FileInputStream(file), readSize);
    // The zip holds a single entry named after the XML file. ImportTask reads only the first
    // entry.
    ZipEntry entry = new ZipEntry(file.getName());
    zos.putNextEntry(entry);

    // Read XML file and write ZIP output file
    int count;
    // Cancel is checked after each read of up to 2048 bytes. Both the temporary XML and the
    // partial sfa are removed.
    while ((count = inStream.read(data, 0, readSize)) != -1) {
      if (isCancelled()) {
        inStream.close();
        zos.close();
        owner.frameDir.delete();
        owner.outputFile.delete();
        return;
      }
      zos.write(data, 0, count);
      bytesSoFar += count;
      // The second half maps bytes read to 50..100. For a 4096-byte XML it reports 75, then 100.
      // An empty file returns -1 at once, so this division never runs.
      publishProgress((int) (50 + ((bytesSoFar + 0.0f) / totalBytes) * 50));
    }

    } finally {
      // Close file streams
      if (inStream != null) inStream.close();
      zos.close();
    }
    // The temporary XML is deleted once zipped, leaving only the sfa file.
    owner.frameDir.delete();
  }


  /**
   * Exports the sequence in background.
   */
  protected Void exportSequence(Void... params)
  {
    GameRepository repo = GameRepositoryHolder.getInstance();
    Sequence sequence = repo.getSequenceById(sequenceId);

    try {
      writeXml(sequence);
      // writeXml returns normally on cancel, so this check keeps a deleted XML file from being
      // zipped.
      if (!isCancelled()) {
        writeZip(sequence, owner.frameDir);
        owner.finished = true;
      }
    }
    catch (Exception e) {
      // Errors are only logged, so finished stays false.
      Log.e("ERROR", String.valueOf(e.getMessage()), e);
      // The streams are closed; the temporary XML of a failed export is removed.
      if (owner.frameDir != null) owner.frameDir.delete();
    }

    return null;
  }


  /**
   * Feedback when export has finished.
   */
  protected void showFinished(Void nothing)
  {
    // AsyncTask skips onPostExecute after cancel(), so this runs only for a task that was not
    // cancelled.
    if (!owner.finished) return;
    View view = owner.getView();
    view.findViewById(R.id.exportingContainer).setVisibility(View.GONE);
    view.findViewById(R.id.finishedContainer).setVisibility(View.VISIBLE);

    TextView label = (TextView) view.findViewById(R.id.finishedLabelTextView);
    label.setText(owner.outputFile.getAbsolutePath());
  }


  protected void updateProgress(Integer... prog)
  {
    int progress = prog[0];
    owner.progressBar.setProgress(progress);
  }


  @Override
  protected Void doInBackground(Void[] params)
  {
    return exportSequence(params);
  }


  @Override
  protected void onPostExecute(Void nothing)
  {
    showFinished(nothing);
  }


  @Override
  protected void onProgressUpdate(Integer[] prog)
  {
    updateProgress(prog);
  }


  /**
   * The XML and sfa paths come from the same name and differ only by extension.
   */
  private String getBackupFilename(Sequence sequence, String extension)
  {
    String folder =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/";
    return StringUtils.convertToValidFilePath(folder, sequence.getName() + "_backup", "Animation_backup", extension);
  }

}
