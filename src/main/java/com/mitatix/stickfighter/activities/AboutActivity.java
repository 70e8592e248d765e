/*
 * Shows the about screen; BaseActivity.onCreate inflates the layout returned here and installs its
 * toolbar if present.
 */
package com.mitatix.stickfighter.activities;

import android.os.Bundle;

public class AboutActivity extends BaseActivity {

    public AboutActivity() {
        super();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_about;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }
}
