/*
 * Passes a spinner selection to the frame editor: the selected position is used directly as the
 * action mode index, and the editor then redraws.
 */
package com.mitatix.stickfighter.fragments;

import android.view.View;
import android.widget.AdapterView;

class ActionModeSelectListener2 implements android.widget.AdapterView.OnItemSelectedListener {

    final FrameEditorFragment2 editorFragment;

    ActionModeSelectListener2(FrameEditorFragment2 frameEditorFragment) {
        this.editorFragment= frameEditorFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.editorFragment.setActionMode(position);
        this.editorFragment.redraw();
    }

    /**
     * With nothing selected, the current mode and tool stay as they were.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
