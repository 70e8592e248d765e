/*
 * Shows the help screen using the layout from getLayoutResource, inflated by BaseActivity.
 */
package com.mitatix.stickfighter.activities;

import android.os.Bundle;

public class HelpActivity extends BaseActivity {

    public HelpActivity() {
        super();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_help;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }
}
