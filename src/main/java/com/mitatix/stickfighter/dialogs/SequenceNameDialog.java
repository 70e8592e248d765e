/*
 * Asks the user for a sequence name and hands it to SequenceNameReadyListener. Both the Enter key
 * in the text field and the OK button go through the same rule: a name that is empty or only
 * whitespace is refused, and the dialog stays open. The name passed on is the raw text, untrimmed.
 * Any other button press closes the dialog without calling the listener.
 */
package com.mitatix.stickfighter.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mitatix.stickfighter.activities.R;

public class SequenceNameDialog extends Dialog implements android.view.View.OnClickListener 
{
    private final SequenceNameReadyListener ReadyListener;
    private Button OkButton;
    private Button CancelButton;

    private EditText SequenceNameEditText;

    public SequenceNameDialog(Context context, SequenceNameReadyListener listener)
    {
        super(context);
        ReadyListener = listener;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sequence_name_dialog);
        
        OkButton = (Button)findViewById(R.id.SequenceNameOkButton);
        OkButton.setOnClickListener(this);
        
        CancelButton = (Button)findViewById(R.id.SequenceNameCancelButton);
        CancelButton.setOnClickListener(this);
        
        SequenceNameEditText = (EditText)findViewById(R.id.SequenceNameEditText);
        SequenceNameEditText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				
				// Only key-down is acted on, so one Enter press triggers a single submit rather
				// than one on press and another on release.
				if (event.getAction() == KeyEvent.ACTION_DOWN &&
						keyCode == KeyEvent.KEYCODE_ENTER) {
					String sequenceName = ((EditText)findViewById(R.id.SequenceNameEditText)).getText().toString();
					
					// If the name is valid, just return it, as if
					// the user had pressed the OK button.
					if (ValidateName(sequenceName)) {
						ReadyListener.SequenceNameReady(sequenceName);
						dismiss();
					}
					
					// Enter is reported as handled even when the name is refused, so the key is
					// consumed and the dialog stays open.
					handled = true;
				}
				
				return handled;
			}
        });
    }
    
    private boolean ValidateName(String name) {
    	boolean isValid = true;
    	
    	// Trimming only affects this check; "  Fight " passes, and the caller still receives it
    	// with its spaces.
    	String trimmedName = name.trim();
    
    	isValid = trimmedName.length() > 0;
    	
    	return isValid;
    }

    public void onClick(View okButton) 
    {
    	// Any view other than OK, which here means Cancel, falls to the else branch and just
    	// closes the dialog.
    	if (okButton.equals(OkButton)) {
    		String name = SequenceNameEditText.getText().toString();
    		
    		// A refused name leaves the dialog open with no message, so the user can correct the
    		// text and press OK again.
    		if (ValidateName(name)) {
    			ReadyListener.SequenceNameReady(name);
    			
    			dismiss();
			}
    	}
    	else {
    		dismiss();
    	}
    }

    public interface SequenceNameReadyListener {
    	abstract void SequenceNameReady(String name);
    }
}
