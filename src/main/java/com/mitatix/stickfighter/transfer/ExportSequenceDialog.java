/*
 * Runs an export of the current sequence in an ExportTask and shows a progress screen, or a
 * finished screen with share and close buttons. The fragment is retained and not cancelable, so
 * the task, the finished flag and the output file survive activity recreation while the view is
 * rebuilt. Each rebuilt view rebinds progressBar, and onCreateView picks the screen from finished.
 */
package com.mitatix.stickfighter.transfer;

import android.app.Dialog;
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

import java.io.File;

public class ExportSequenceDialog extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // we are no longer interested in people touching this
        super.onCreate(savedInstanceState);
        this.setCancelable(false);
        // Back presses and outside touches cannot close it, and retaining keeps exportTask so
        // onViewCreated does not start a second export after recreation.
        this.setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_export_sequence, container, false);

        // hook up widgets
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarExporting);

        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new ExportCancelListener(this) );
        Button shareButton = (Button) view.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new ExportShareListener(this) );
        Button closeButton = (Button) view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new ExportCloseListener(this) );

        // outputFile must be set whenever finished is true, since its path is shown here.
        if (finished) {
            view.findViewById(R.id.exportingContainer).setVisibility(View.GONE);
            view.findViewById(R.id.finishedContainer).setVisibility(View.VISIBLE);
            TextView exportLabelTextView = (TextView) view.findViewById(R.id.finishedLabelTextView);
            exportLabelTextView.setText(outputFile.getAbsolutePath());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // keep the retained dialog from being dismissed when its view is destroyed
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    boolean finished;
    ProgressBar progressBar;

    File frameDir;
    File outputFile;
    ExportTask exportTask;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the task only for the first view, using the current sequence's id; later views of
        // the retained fragment keep the existing task.
        if (exportTask == null)
        {
            Sequence appState = Sequence.getCurrent();
            exportTask = new ExportTask(this, appState.getId());
            exportTask.execute();
        }
    }
}
