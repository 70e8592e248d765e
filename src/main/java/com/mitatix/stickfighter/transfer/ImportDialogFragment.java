package com.mitatix.stickfighter.transfer;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.figures.Sequence;

/**
 * Import a sequence from a file on filesystem into DB repository.
 * Actual import is done in a background task. This dialog provides
 * feedback on import's progress.
 */
public class ImportDialogFragment extends DialogFragment
{
  // Gui elements accessed from outside
  Sequence sequence;
  ProgressBar progressBar;
  ImportTask importTask;
  /**
   * Written by ImportTask on its background thread and read here when the view is rebuilt.
   */
  boolean imported;              // True after done importing

  // Data
  private Uri fileUri;                     // Path to imported sequence on filesystem


  /**
   * Factory with single uri parameter.
   *
   * @param fileUri_  Path to sfa file to import
   * @return  New Fragment object
   */
  public static ImportDialogFragment newInstance(Uri fileUri_)
  {
    ImportDialogFragment importer = new ImportDialogFragment();

    Bundle args = new Bundle();
    // The URI travels as a string in the arguments so it survives fragment recreation.
    args.putString("EXTRA_SFA_FILE_URI", fileUri_.toString());
    importer.setArguments(args);

    return importer;
  }


  @Override
  public void onCreate(Bundle savedState)
  {
    super.onCreate(savedState);

    // Not cancelable, so the dialog closes only through its buttons.
    setCancelable(false);
    // Retained, so importTask, sequence and imported outlive a configuration change.
    setRetainInstance(true);

    Bundle args = getArguments();
    String fileUriStr = args.getString("EXTRA_SFA_FILE_URI");
    fileUri = Uri.parse(fileUriStr);
  }


  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    return dialog;
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
  {
    View v = inflater.inflate(R.layout.dialog_import_sequence, container, false);

    // Progress bar (will show throughout import)
    progressBar = (ProgressBar) v.findViewById(R.id.progressBarImporting);

    // Cancel button (show for importing-status)
    Button cancelButton = (Button) v.findViewById(R.id.cancelButton);
    cancelButton.setOnClickListener(new CancelClickListener2(this));

    // Close button (show for - successfully - imported status)
    Button closeButton = (Button) v.findViewById(R.id.closeButton);
    closeButton.setOnClickListener(new CloseClickListener2(this));

    // Close button of the failed status
    v.findViewById(R.id.failedCloseButton).setOnClickListener(new CloseClickListener2(this));

    // Open button (show for - success - finished-status)
    Button openButton = (Button) v.findViewById(R.id.openButton);
    openButton.setOnClickListener(new OpenClickListener(this));

    // Restore visibility after being recreated
    if (imported) {
      v.findViewById(R.id.importingContainer).setVisibility(View.GONE);
      v.findViewById(R.id.finishedContainer).setVisibility(View.VISIBLE);

      TextView label = (TextView) v.findViewById(R.id.finishedLabelTextView);
      label.setText(sequence.getName());
    }

    return v;
  }


  @Override
  public void onDestroyView()
  {
    Dialog dialog = getDialog();
    if ((dialog != null) && getRetainInstance()) {
      // Keep the retained dialog from being dismissed with its view
      dialog.setDismissMessage(null);
    }

    super.onDestroyView();
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    // The task starts only once. Because the instance is retained, importTask is still set when
    // the view is recreated.
    if (importTask == null) {
      importTask = new ImportTask(this, fileUri);
      importTask.execute();
    }
  }

}
