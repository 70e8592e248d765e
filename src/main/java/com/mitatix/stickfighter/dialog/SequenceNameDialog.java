/*
 * Asks the user for a sequence name and hands it to a SequenceNameReadyListener, either from the
 * OK button or from the Enter key. Both paths accept only names with at least one non-space
 * character and leave the dialog open otherwise; Cancel closes it without a callback.
 */
package com.mitatix.stickfighter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mitatix.stickfighter.activities.R;

/**
 * Dialog to enter a name for a sequence
 *
 */
public class SequenceNameDialog extends Dialog implements View.OnClickListener{

	private String					Title;
	private Button					OkButton;
	private Button					CancelButton;
	private EditText				SequenceNameEditText;

	private final SequenceNameReadyListener ReadyListener;

	/**
	 * Constructor for the dialog
	 * @param context
	 * @param _listener
	 * @param title
	 */
	public SequenceNameDialog(Context context, SequenceNameReadyListener _listener, String title) {
		super(context);
		Title = title;
		ReadyListener = _listener;
	}

	/** Creates the dialog box and hooks up all controls. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sequence_name_dialog);
		setTitle(Title);

		OkButton = (Button)findViewById(R.id.SequenceNameOkButton);
		OkButton.setOnClickListener(this);

		CancelButton = (Button)findViewById(R.id.SequenceNameCancelButton);
		CancelButton.setOnClickListener(this);

		SequenceNameEditText = (EditText) findViewById(R.id.SequenceNameEditText);
		SequenceNameEditText.setOnKeyListener(new View.OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event){
				// Only the key-down of Enter is handled; every other key returns false so the text
				// field still processes it.
				if (event.getAction() == KeyEvent.ACTION_DOWN){
					if (keyCode == KeyEvent.KEYCODE_ENTER){
						String n = ((EditText) findViewById(R.id.SequenceNameEditText)).getText().toString();
						if (ValidateName(n))
						{
							ReadyListener.SequenceNameReady(n);
							SequenceNameDialog.this.dismiss();
						}
						// Enter is consumed even for a blank name, so the dialog stays open and
						// waits for a valid one.
						return true;
					}
				}
				return false;
			}
		});

	}

	private boolean ValidateName(String name) 
	{
		// Checks for blank names only, e.g. "  " trims to an empty string and fails; an accepted
		// name is passed on untrimmed.
		return(name.trim().length() > 0);
	}

	public void onClick(View v) 
	{
		if (v.equals(OkButton)) 
		{
			String n = SequenceNameEditText.getText().toString();
			if (ValidateName(n))
			{
				ReadyListener.SequenceNameReady(n);
				SequenceNameDialog.this.dismiss();
			}
		}
		else
		{
			// Any other clicked view, which here is the Cancel button, closes the dialog without
			// calling the listener.
			SequenceNameDialog.this.dismiss();
		}
	}

	/**
	 * Basic interface describing what is the ready listener
	 */
	public interface SequenceNameReadyListener 
	{
		public void SequenceNameReady(String Name);
	}

}
