/*
 * Hosts FrameEditorFragment for one custom figure, passing it the id from the intent, or -1 when
 * the extra is absent.
 */
package com.mitatix.stickfighter.activities;

import android.os.Bundle;

import com.mitatix.stickfighter.fragments.FrameEditorFragment;

/**
 * Figure editor for the custom figure whose id comes as the "CustomFigureID" extra.
 */
public class EditCustomFigureActivity extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_editor;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Only on first creation: after a recreation the fragment manager restores the existing
        // editor, and adding another would stack a second one.
        if (savedInstance == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.editorContainer, FrameEditorFragment.newInstance(getIntent().getIntExtra("CustomFigureID", -1)))
                    .commit();
        }
    }
}
