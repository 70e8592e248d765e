/*
 * Shows a three-step dialog that turns the current sequence into an MP4 video: settings, progress
 * while encoding, and a finished screen with share and close buttons. The button listeners call
 * back into its package-private methods, and startEncoding hands the chosen key frame interval to
 * a VideoEncodeTask, which reads the quality spinner, updates progressBar and sets finished and
 * outputFile. The creating and finished flags decide which container onCreateView shows, so a view
 * rebuilt after recreation returns to the same step.
 */
package com.mitatix.stickfighter.transfer;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitatix.stickfighter.StickFighterApplication;
import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.adapters.VideoQualityAdapter;
import com.mitatix.stickfighter.figures.Sequence;

import java.io.File;

public class CreateVideoDialog extends DialogFragment {
    /**
     * Stays true after a successful run and is reset only when the task ends without finishing.
     */
    boolean creating;

    final void cancelInitial() {
        dismiss();
    }

    /**
     * The task copies keyFrameInterval now, so moving the seek bar later does not affect encoding
     * already under way.
     */
    final void startEncoding() {
        creating = true;
        View view = getView();
        view.findViewById(R.id.videoSettingsContainer).setVisibility(View.GONE);
        view.findViewById(R.id.creatingContainer).setVisibility(View.VISIBLE);
        view.findViewById(R.id.finishedContainer).setVisibility(View.GONE);
        encodeTask = new VideoEncodeTask(this, keyFrameInterval);
        encodeTask.execute();
    }

    /**
     * cancel(false) does not interrupt the background thread; the task checks isCancelled between
     * in-between frames and deletes the partial file itself. encodeTask is null when encoding
     * never started.
     */
    final void cancelEncoding() {
        if (encodeTask != null) {
            encodeTask.cancel(false);
        }
        dismiss();
    }

    boolean finished;
    ProgressBar progressBar;
    Spinner qualitySpinner;
    private SeekBar fpsSeekBar;
    TextView fpsValueTextView;

    /**
     * Parallel arrays indexed by seek bar progress; the task divides the frame rate by the value,
     * so 30 fps with interval 4 gives 7 in-between frames.
     */
    final int[] keyFpsValues = { 1, 2, 3, 4, 6, 8 };
    final String[] keyFpsLabels = { "0.5x", "1x", "1.5x", "2x", "3x", "4x" };
    private final String prefKeyFps = "PlayerKeyFPS";

    File outputFile;
    int keyFrameInterval;
    private VideoEncodeTask encodeTask;

    /**
     * Only reachable from the finished screen, after the task has set outputFile; the title is the
     * current sequence's name.
     */
    final void shareVideo() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));
        share.putExtra(Intent.EXTRA_TITLE, Sequence.getCurrent().getName());
        share.setType("video/mp4");
        startActivity(Intent.createChooser(share, getResources().getText(R.string.share)));
    }

    final void closeDialog() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // we are no longer interested in people touching this
        super.onCreate(savedInstanceState);
        // Back presses and outside touches cannot close it, and retaining keeps encodeTask and the
        // flags across activity recreation.
        this.setCancelable(false);
        this.setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // requestFeature has to run before the dialog's content is set, which is why it happens
        // here and not in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_create_video, container, false);

        // hook up widgets
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarCreatingVideo);

        Button cancelInitialButton = (Button) view.findViewById(R.id.cancelInitialButton);
        cancelInitialButton.setOnClickListener(new CancelInitialListener(this));
        Button createButton = (Button) view.findViewById(R.id.createButton);
        createButton.setOnClickListener(new CreateClickListener(this));
        Button cancelCreatingButton = (Button) view.findViewById(R.id.cancelCreatingButton);
        cancelCreatingButton.setOnClickListener(new CancelCreatingListener(this));
        Button shareButton = (Button) view.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new ShareClickListener(this));
        Button closeButton = (Button) view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new CloseClickListener(this) );

        // finished is checked first because a successful run leaves creating true as well.
        if (finished) {
            view.findViewById(R.id.videoSettingsContainer).setVisibility(View.GONE);
            view.findViewById(R.id.creatingContainer).setVisibility(View.GONE);
            view.findViewById(R.id.finishedContainer).setVisibility(View.VISIBLE);
            TextView exportLabelTextView = (TextView) view.findViewById(R.id.finishedLabelTextView);
            exportLabelTextView.setText(outputFile.getAbsolutePath());
        }
        else if (creating) {
            view.findViewById(R.id.videoSettingsContainer).setVisibility(View.GONE);
            view.findViewById(R.id.creatingContainer).setVisibility(View.VISIBLE);
            view.findViewById(R.id.finishedContainer).setVisibility(View.GONE);
        }
        else {
            view.findViewById(R.id.videoSettingsContainer).setVisibility(View.VISIBLE);
            view.findViewById(R.id.creatingContainer).setVisibility(View.GONE);
            view.findViewById(R.id.finishedContainer).setVisibility(View.GONE);
        }

        // init quality spinner
        qualitySpinner = (Spinner) view.findViewById(R.id.videoQualitySpinner);
        qualitySpinner.setAdapter(new VideoQualityAdapter());
        // Selects the middle item, rounding up: with 3 qualities ceil(2/2) gives index 1, with 4
        // ceil(3/2) gives index 2.
        qualitySpinner.setSelection((int) Math.ceil((double) (qualitySpinner.getAdapter().getCount() - 1) / 2));

        // init player speed
        fpsSeekBar = (SeekBar) view.findViewById(R.id.keyFpsSeekBar);
        fpsValueTextView = (TextView) view.findViewById(R.id.keyFpsValueTextView);
        // The stored index, default 3 (label 2x, interval 4), must lie in 0..5 because it indexes
        // both arrays directly.
        int keyFps = StickFighterApplication.getSharedPrefs().getInt(prefKeyFps, 3);
        // init seek bar
        fpsSeekBar.setMax(keyFpsValues.length - 1);
        fpsSeekBar.setProgress(keyFps);
        // init text view
        String fpsValue = keyFpsLabels[keyFps];
        fpsValueTextView.setText(fpsValue);
        // Each rebuilt view resets keyFrameInterval to the stored value; the listener is attached
        // after setProgress, so that call does not fire it.
        this.keyFrameInterval = keyFpsValues[keyFps];

        fpsSeekBar.setOnSeekBarChangeListener(new FpsSeekBarListener(this));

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
}
