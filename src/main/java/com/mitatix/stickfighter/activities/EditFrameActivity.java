/*
 * Hosts FrameEditorFragment2 for one frame, passing it the position from the intent, or -1 when
 * the extra is absent.
 */
package com.mitatix.stickfighter.activities;

import android.os.Bundle;

import com.mitatix.stickfighter.fragments.FrameEditorFragment2;

/**
 * Frame editor for the frame at the "Position" extra of the current sequence.
 */
public class EditFrameActivity extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_editor;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Only on first creation: after a recreation the restored editor is already in the
        // container, so adding again would duplicate it.
        if (savedInstance == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.editorContainer, FrameEditorFragment2.newInstance(getIntent().getIntExtra("Position", -1)))
                    .commit();
        }
    }
}
