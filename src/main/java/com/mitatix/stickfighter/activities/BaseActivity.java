package com.mitatix.stickfighter.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * onCreate sets this layout before it looks up R.id.toolbar.
     */
    protected abstract int getLayoutResource();

    /**
     * Get the toolbar instance
     *
     * @return A toolbar instance, or null if the layout has none
     */
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(getLayoutResource());

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Layouts without R.id.toolbar are allowed, and getToolbar then returns null.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }
}
