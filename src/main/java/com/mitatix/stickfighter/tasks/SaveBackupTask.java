/*
 * Backs up a sequence. It first writes the sequence as XML into the app's external cache
 * directory: the sequence attributes go on the root element, and each frame's GetXml output is
 * appended in position order. It then zips that XML into a .sfa file in the same directory and
 * deletes the XML. The outcome is posted as a BackupSavedEvent, holding either the zip path or an
 * error message.
 */
package com.mitatix.stickfighter.tasks;

import com.mitatix.stickfighter.StickFighterApplication;
import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.events.BackupSavedEvent;
import com.mitatix.stickfighter.events.CancelEventType;
import com.mitatix.stickfighter.model.Frame;
import com.mitatix.stickfighter.model.Sequence;
import com.mitatix.stickfighter.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SaveBackupTask extends CancellableEventBusTask<BackupSavedEvent>
{
  private Sequence mSequence;

  public SaveBackupTask(Sequence sequence)
  {
    mSequence = sequence;
  }

  @Override
  protected BackupSavedEvent createResult()
  {
    BackupSavedEvent event;
    // The count comes from the database, and the loop below asks the in-memory frame list for each
    // position from 0 up to this count.
    int frameCount = DataAccess.getInstance().getFrameCountForSequence(mSequence.getId());
    OutputStream outStream = null;
    File xmlFile = null;
    try
    {
      File externalFilesDir = StickFighterApplication.getContext().getExternalCacheDir();
      String xmlCacheDir = externalFilesDir.getAbsolutePath();
      String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

      String xmlFullFilePath = StringUtils.convertToValidFilePath(
        xmlCacheDir + "/", mSequence.getTitle() + "-backup", "Animation-backup", ".xml");
      xmlFile = new File(xmlFullFilePath);
      String xmlFileName = xmlFile.getName();
      // mkdirs makes sure the cache directory exists before the file is opened for writing.
      xmlFile.getParentFile().mkdirs();

      outStream = new FileOutputStream(xmlFile);
      StringBuilder sb = new StringBuilder(xml);
      sb.append("<Sequence Name=\"").append(StringUtils.xmlEncode(mSequence.getTitle()))
        .append("\" HeightWidthRatio=\"").append(mSequence.getHeightWidthRatio())
        .append("\" FrameCount=\"").append(frameCount)
        .append("\" BackgroundColor=\"").append(mSequence.getBackgroundColor())
        .append("\">");
      outStream.write(sb.toString().getBytes());
      for (int i = 0; i < frameCount; ++i)
      {
        Frame frame = mSequence.getFrames().getAtPosition(i);
        // Since handlesCancelEvent returns true, a cancel never interrupts the thread; this check
        // between frames is where it takes effect, closing and deleting the partial XML.
        if (isCancelled())
        {
          outStream.flush();
          outStream.close();
          xmlFile.delete();
          return new BackupSavedEvent(mSequence, false, null, "Export canceled by user");
        }
        String frameXml = frame.GetXml();
        outStream.write(frameXml.getBytes());
      }
      xml = "</Sequence>";
      outStream.write(xml.getBytes());

      outStream.flush();
      outStream.close();

      // Same title and fallback name as the XML path but with the .sfa extension, so both files
      // share a base name.
      String zipFullFilePath = StringUtils.convertToValidFilePath(
        xmlCacheDir + "/", mSequence.getTitle() + "-backup", "Animation-backup", ".sfa");
      int BUFFER = 2048;
      FileOutputStream dest = new FileOutputStream(zipFullFilePath);
      ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
      byte data[] = new byte[BUFFER];
      FileInputStream fi = new FileInputStream(xmlFile);
      BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
      // The zip entry is named after the XML file alone, without its directory.
      ZipEntry entry = new ZipEntry(xmlFileName);
      out.putNextEntry(entry);
      int count;
      // Copies in 2048-byte chunks; read returns -1 once the XML file is exhausted.
      while ((count = origin.read(data, 0, BUFFER)) != -1)
      {
        out.write(data, 0, count);
      }
      origin.close();
      out.close();
      xmlFile.delete();
      event = new BackupSavedEvent(mSequence, true, zipFullFilePath, null);
    }
    catch (Exception e)
    {
      // On any failure the XML stream is closed and the partial XML file is removed before the
      // failure event is built.
      if (outStream != null)
      {
        try
        {
          outStream.close();
        }
        catch (IOException ignored)
        {
        }
      }
      if (xmlFile != null)
      {
        xmlFile.delete();
      }
      event = new BackupSavedEvent(mSequence, false, null, e.getMessage());
    }
    return event;
  }

  @Override
  protected CancelEventType getCancelEventType()
  {
    return CancelEventType.SAVE_BACKUP;
  }

  /**
   * Returning true makes a matching cancel event call cancel(false), letting the write loop finish
   * its current frame and clean up at its isCancelled check.
   */
  @Override
  protected boolean handlesCancelEvent()
  {
    return true;
  }
}
