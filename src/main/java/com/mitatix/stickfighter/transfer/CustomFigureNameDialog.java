/*
 * Asks for a name for a new custom figure and hands it to the parent fragment. The OK button and
 * the keyboard's Go action both go through saveName, while cancel only dismisses.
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
import android.widget.EditText;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.fragments.CustomFigureListFragment;

public class CustomFigureNameDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_custom_figure_name, container, false);

        // hook up widgets

        Button okButton = (Button) view.findViewById(R.id.okButton);
        okButton.setOnClickListener(new OkClickListener(this) );
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new CancelClickListener(this) );

        EditText nameEditText = (EditText) view.findViewById(R.id.customFigureNameEditText);
        nameEditText.setOnEditorActionListener(new EditorActionListener(this) );

        return view;
    }

    /**
     * When the name is empty or only whitespace, such as three spaces, it shows an error, keeps
     * the dialog open and returns false. Otherwise it passes the untrimmed text to the parent and
     * dismisses. The dialog must be shown as a child of CustomFigureListFragment or the cast
     * fails.
     */
    final boolean saveName() {
        EditText nameEditText = (EditText) getView().findViewById(R.id.customFigureNameEditText);
        String name = nameEditText.getText().toString();
        if (name.trim().isEmpty()) {
            nameEditText.setError(getString(R.string.error_no_custom_name));
            return false;
        } else {
            CustomFigureListFragment parent = (CustomFigureListFragment) getParentFragment();
            parent.createFigure(name);
            dismiss();
            return true;
        }
    }
}
