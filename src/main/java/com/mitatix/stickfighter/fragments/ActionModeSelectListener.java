package com.mitatix.stickfighter.fragments;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener that responds to selections from the action mode spinner.
 *
 */
class ActionModeSelectListener implements AdapterView.OnItemSelectedListener {

    final FrameEditorFragment editor;

    /**
     * Create a new instance of the listener.
     *
     * @param editor the editor that instantiated the listener
     */
    ActionModeSelectListener(FrameEditorFragment editor) {
        this.editor = editor;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position is used directly as the mode number, so the adapter order must
        // match 0 move, 1 select, 2 resize.
        editor.setActionMode(position);
        editor.refresh();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}
