package com.mitatix.stickfighter.transfer;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.fragments.SequenceListFragment;

/**
 * Asks for a new sequence name. The parent fragment must be a SequenceListFragment.
 */
public class SequenceNameDialog extends DialogFragment {

    /* package */ final boolean submitName() {
        // Returns true only when a name was accepted and the dialog dismissed. The editor listener
        // passes this result on as its handled flag.
        EditText nameField = (EditText) getView().findViewById(R.id.sequenceNameEditText);
        String name = nameField.getText().toString();
        // Names that are only whitespace are rejected. An accepted name is passed untrimmed,
        // keeping any surrounding spaces.
        if (name.trim().isEmpty()) {
            // Warn the user and give another attempt at typing the name.
            nameField.setError(getString(R.string.error_no_sequence_title));
            return false;
        }
        else {
            // Notify the parent fragment and dismiss the dialog
            SequenceListFragment parent = (SequenceListFragment) getParentFragment();
            parent.createSequence(name);
            dismiss();
            return true;
        }
    }

    /** The system calls this only when creating the layout in a dialog. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The only reason you might override this method when using onCreateView() is
        // to modify any dialog characteristics. For example, the dialog includes a
        // title by default, but your custom layout might not need it. So here you can
        // remove the dialog title, but you must call the superclass to get the Dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sequence_name, container, false);

        // Set up the OK and Cancel buttons
        Button okButton = (Button) view.findViewById(R.id.okButton);
        okButton.setOnClickListener(new SequenceNameOkListener(this));
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new SequenceNameCancelListener(this));
        EditText nameField = (EditText) view.findViewById(R.id.sequenceNameEditText);
        // The keyboard's Go action submits the same way as OK.
        nameField.setOnEditorActionListener(new SequenceNameEditorListener(this));

        return view;
    }
}
