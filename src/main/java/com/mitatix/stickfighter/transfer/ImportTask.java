package com.mitatix.stickfighter.transfer;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.storage.GameRepository;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;
import com.mitatix.stickfighter.event.SequenceImportedEvent;
import com.mitatix.stickfighter.figures.Sequence;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import de.greenrobot.event.EventBus;

/**
 * Loads animations from filesystem and provides them as Sequence
 */
class ImportTask extends AsyncTask<Void, Integer, Sequence>
{
  final ImportDialogFragment dialog;    // Caller
  GameRepository store;  // DB access (to save imported sequence)
  private Uri fileUri;  // Where to find backed-up sequence


  public ImportTask(ImportDialogFragment importDialog, Uri fileUri_)
  {
    dialog = importDialog;
    fileUri = fileUri_;

    // The repository is fetched once, when the task is constructed.
    store = GameRepositoryHolder.getInstance();
  }


  /**
   * Reads the sequence from the first entry of the sfa zip file
   * while storing it in the repository.
   */
  private Sequence readSequence(Uri uri) throws IOException, ParserConfigurationException, SAXException
  {
    Sequence sequence = null;

    // Only the URI's path is used, so it must name a local file.
    FileInputStream fileIn = new FileInputStream(uri.getPath());
    ZipInputStream zipIn = new ZipInputStream(fileIn);
    try {

    // Only the first zip entry is parsed. An empty zip returns null without opening the store.
    if (zipIn.getNextEntry() != null) {
      store.beginTransaction();

      SequenceXmlHandler handler = new SequenceXmlHandler(this);
      try {
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        // SequenceXmlHandler matches elements by localName, which only a namespace-aware parser fills.
        saxParserFactory.setNamespaceAware(true);
        SAXParser saxParser = saxParserFactory.newSAXParser();
        XMLReader xmlReader = saxParser.getXMLReader();
        // Never resolve external entities from imported files
        xmlReader.setEntityResolver(new EntityResolver() {
          @Override
          public InputSource resolveEntity(String publicId, String systemId)
          {
            return new InputSource(new StringReader(""));
          }
        });
        xmlReader.setContentHandler(handler);
        xmlReader.parse(new InputSource(zipIn));

        // commitTransaction is reached only after a successful parse of an import that was not
        // cancelled. finishTransaction runs in every case and rolls back what was not committed.
        if (!isCancelled()) store.commitTransaction();
        sequence = handler.getSequence();
      }
      finally {
        store.finishTransaction();
      }
    }

    }
    finally {
      zipIn.close();
    }
    return sequence;
  }


  /**
   * Load and return sequence from the sfa file.
   */
  protected Sequence parseInBackground(Void... params)
  {
    Sequence sequence = null;

    try {
      sequence = readSequence(fileUri);
      // Set only if readSequence returned a sequence without throwing; a file with no ZIP entry
      // gives none.
      dialog.imported = sequence != null;
    }
    catch (Exception e) {
      Log.e("ERROR", String.valueOf(e.getMessage()), e);
    }

    return sequence;
  }


  protected void showResult(Sequence sequence)
  {
    // Runs on the UI thread and is skipped if the task was cancelled.
    View view = dialog.getView();
    view.findViewById(R.id.importingContainer).setVisibility(View.GONE);
    // A file that gave no sequence (not a ZIP, or XML the handler could not read): error state.
    if (sequence == null) {
      view.findViewById(R.id.failedContainer).setVisibility(View.VISIBLE);
      return;
    }
    view.findViewById(R.id.finishedContainer).setVisibility(View.VISIBLE);

    // Outside accessible infos
    dialog.sequence = sequence;

    // Name of imported sequence
    TextView sequenceNameTV = (TextView) view.findViewById(R.id.finishedLabelTextView);
    sequenceNameTV.setText(sequence.getName());

    // Publish sequence import
    EventBus.getDefault().post(new SequenceImportedEvent(sequence, true, null));
  }


  protected void updateProgress(Integer... prog)
  {
    int progress = prog[0];
    dialog.progressBar.setProgress(progress);
  }


  protected Sequence doInBackground(Void[] params)
  {
    return parseInBackground(params);
  }


  protected void onPostExecute(Sequence nothing)
  {
    showResult(nothing);
  }


  // Lets SequenceXmlHandler report progress: AsyncTask's own publishProgress is protected.
  void publishProgress(int progress)
  {
    super.publishProgress(progress);
  }


  protected void onProgressUpdate(Integer[] prog)
  {
    updateProgress(prog);
  }
}
