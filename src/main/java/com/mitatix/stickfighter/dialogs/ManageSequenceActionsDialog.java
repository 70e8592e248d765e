/*
 * Offers view, edit or delete for a sequence and reports the chosen action to the caller as an int
 * code through ActionReadyListener. View and edit are reported at once. Delete first opens a
 * confirmation alert and is reported only if the user answers Yes. Each report dismisses this
 * dialog after the listener has returned.
 */
package com.mitatix.stickfighter.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mitatix.stickfighter.activities.R;

public class ManageSequenceActionsDialog extends Dialog implements android.view.View.OnClickListener 
{
    /**
     * These codes are the values ActionReady receives, so callers compare against them.
     */
    public static final int VIEW = 0;
    public static final int EDIT = 1;
    public static final int DELETE = 2;

    private final ActionReadyListener ReadyListener;

    private Button ViewSequenceButton;
    private Button EditSequenceButton;
    private Button DeleteSequenceButton;

    public ManageSequenceActionsDialog(Context context, ActionReadyListener listener)
    {
        super(context);
        ReadyListener = listener;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_sequence_action_dialog);

        ViewSequenceButton = (Button)findViewById(R.id.ViewSequenceButton);
        ViewSequenceButton.setOnClickListener(this);
        
        EditSequenceButton = (Button)findViewById(R.id.EditSequenceButton);
        EditSequenceButton.setOnClickListener(this);
        
        DeleteSequenceButton = (Button)findViewById(R.id.DeleteSequenceButton);
        DeleteSequenceButton.setOnClickListener(this);
    }
    
    public void onClick(View clickedButton) 
    {
    	// If the clicked view matches none of the buttons, this -1 is still passed to the
    	// listener.
    	int action = -1;
    	
		if (clickedButton == ViewSequenceButton)
		{
			action = VIEW;
		}
		else if (clickedButton == EditSequenceButton)
        {
            action = EDIT;
        }
        else if (clickedButton == DeleteSequenceButton)
        {
            // Delete does not fall through to the shared report below; it waits for the
            // confirmation alert, and this dialog stays open until the user answers.
            ShowConfirmDeleteDialog();
            return;
        }

        ReturnActionToCaller(action);
    }

    private void ReturnActionToCaller(int action)
    {
        // The listener runs before dismiss, so it acts while this dialog is still showing.
        ReadyListener.ActionReady(action);

        dismiss();
    }

    private void ShowConfirmDeleteDialog()
    {
    	new AlertDialog.Builder(getContext())
    	.setIcon(android.R.drawable.ic_dialog_alert)
    	.setTitle("Delete Sequence")
    	.setMessage("Are you sure you want to delete this sequence?")
    	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int which) {
    	        ReturnActionToCaller(DELETE);
    	    }
    	})
    	.setNegativeButton("No", null)
    	.show();
    }
    
    public interface ActionReadyListener {
    	abstract void ActionReady(int action);
    }
}
