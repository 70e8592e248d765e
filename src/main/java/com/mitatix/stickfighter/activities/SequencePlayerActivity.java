/*
 * Runs the sequence player full screen. It removes the title and sets full-screen flags before the
 * layout is inflated, lets content draw behind the system bars, and adds a SequencePlayerFragment
 * on a fresh start.
 */
package com.mitatix.stickfighter.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mitatix.stickfighter.fragments.SequencePlayerFragment;

public class SequencePlayerActivity extends BaseActivity {

    public SequencePlayerActivity() {
        super();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sequence_player;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // Maximize screen space for the player
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Comes after the window requests because BaseActivity.onCreate calls setContentView, and
        // window features must be requested before content is set.
        super.onCreate(savedInstance);

        // These layout flags let the content extend under the status and navigation bar areas
        // while keeping the layout stable when the bars change.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // Skipped on recreation so the restored fragment is not duplicated.
        if (savedInstance == null) {
            SequencePlayerFragment playerFragment = SequencePlayerFragment.newInstance();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.playerFragmentContainer, playerFragment)
                    .commit();
        }
    }
}
