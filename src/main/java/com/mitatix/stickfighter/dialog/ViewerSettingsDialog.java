/*
 * Edits three preview settings kept in SharedPreferences: whether playback repeats, a value stored
 * under FrameDurationInMillis, and an interpolated frame count. onCreate loads the stored values,
 * or the defaults false, 50 and 3, into a check box and two seek bars; each seek bar holds its
 * value minus one and its label shows progress plus one. OK writes all three back, commits, and
 * only then calls the listener, which gets no arguments and must read the preferences itself.
 * Cancel dismisses without writing.
 */
package com.mitatix.stickfighter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.mitatix.stickfighter.activities.R;

/**
 * The Viewer Settings Dialog
 *
 */
public class ViewerSettingsDialog extends Dialog implements View.OnClickListener{

  private Button                    OkButton;
  private Button                    CancelButton;
  private CheckBox                  ShouldRepeatCheckBox;
  private TextView                  FramesPerSecondTextView;
  private TextView                  InterpolatedFramesCountTextView;
  private SeekBar                   FramesPerSecondSeekBar;
  private SeekBar                   InterpolatedFramesCountSeekBar;
  /**
   * Supplied by the caller; it provides the initial values in onCreate and receives the new ones
   * on OK.
   */
  private SharedPreferences Preferences;

  private final ViewerSettingsReadyListener ReadyListener;

  /**
   * Constructor for the dialog
   * @param context - The context to use
   * @param _listener - The listener to be notified about the ready state of the dialog
   * @param _preferences - Application preferences
   */
  public ViewerSettingsDialog(Context context, ViewerSettingsReadyListener _listener, SharedPreferences _preferences)
  {
    super(context);
    ReadyListener = _listener;
    Preferences = _preferences;
  }

  /** Creates the dialog box and hooks up all controls. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.viewer_settings_dialog);
    setTitle("Preview settings");

    OkButton = (Button)findViewById(R.id.ViewerSettingsOkButton);
    OkButton.setOnClickListener(this);

    CancelButton = (Button)findViewById(R.id.ViewerSettingsCancelButton);
    CancelButton.setOnClickListener(this);

    FramesPerSecondTextView = (TextView)findViewById(R.id.ViewerSettingsFramesPerSecondTextView);
    InterpolatedFramesCountTextView = (TextView)findViewById(R.id.InterpolatedFramesCountTextView);
    ShouldRepeatCheckBox = (CheckBox)findViewById(R.id.ViewerSettingsShouldRepeatCheckBox);

    FramesPerSecondSeekBar = (SeekBar)findViewById(R.id.ViewerSettingsFramesPerSecondSeekBar);
    FramesPerSecondSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
      public void onStopTrackingTouch(SeekBar seekBar) {}
      public void onStartTrackingTouch(SeekBar seekBar) {}
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      {
        // Labels show progress plus one, so step 0 reads 1.
        FramesPerSecondTextView.setText(String.valueOf(1 + progress));
      }
    });

    InterpolatedFramesCountSeekBar = (SeekBar)findViewById(R.id.InterpolatedFramesCountSeekBar);
    InterpolatedFramesCountSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
      public void onStopTrackingTouch(SeekBar seekBar) {}
      public void onStartTrackingTouch(SeekBar seekBar) {}
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      {
        InterpolatedFramesCountTextView.setText(String.valueOf(1 + progress));
      }
    });

    //Get values from Preferences
    boolean ShouldRepeat = Preferences.getBoolean("ShouldRepeat", false);
    // Stored under the key FrameDurationInMillis although it drives the seek bar and label named
    // for frames per second; onClick must write the same key.
    int FrameDurationInMillis = Preferences.getInt("FrameDurationInMillis", 50);
    int InterpolatedFramesCount = Preferences.getInt("InterpolatedFramesCount", 3);

    //Init Values
    ShouldRepeatCheckBox.setChecked(ShouldRepeat);
    // Stored values start at 1 and progress starts at 0, so a stored 50 becomes progress 49.
    FramesPerSecondSeekBar.setProgress(FrameDurationInMillis - 1);
    InterpolatedFramesCountSeekBar.setProgress(InterpolatedFramesCount - 1);
    // The labels are also set directly, because a setProgress call that does not change the value
    // fires no listener, e.g. a stored 1 maps to progress 0, which is already the current value.
    FramesPerSecondTextView.setText(String.valueOf(FrameDurationInMillis));
    InterpolatedFramesCountTextView.setText(String.valueOf(InterpolatedFramesCount));
  }

  /**
   * Called if a button was hit
   */
  public void onClick(View v)
  {
    if (v.equals(OkButton))
    {
      boolean ShouldRepeat = ShouldRepeatCheckBox.isChecked();
      // Undoes the minus-one offset used when loading, e.g. progress 49 stores 50 again.
      int FrameDurationInMillis = 1 + FramesPerSecondSeekBar.getProgress();
      int InterpolatedFramesCount = 1 + InterpolatedFramesCountSeekBar.getProgress();

      Editor editor = Preferences.edit();
      editor.putBoolean("ShouldRepeat",ShouldRepeat);
      editor.putInt("FrameDurationInMillis",FrameDurationInMillis);
      editor.putInt("InterpolatedFramesCount",InterpolatedFramesCount);
      // commit finishes before the listener below runs, so the listener reads the new values.
      editor.commit();

      ReadyListener.ViewerSettingsReady();
      ViewerSettingsDialog.this.dismiss();
    }
    else
    {
      // Cancel leaves the stored preferences as they were and skips the listener.
      ViewerSettingsDialog.this.dismiss();
    }
  }

  /**
   * Basic interface describing what is the ready listener
   */
  public interface ViewerSettingsReadyListener
  {
    public void ViewerSettingsReady();
  }

}
