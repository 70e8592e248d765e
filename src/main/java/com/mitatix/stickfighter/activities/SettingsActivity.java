/*
 * An Activity that adds no behaviour of its own.
 */
package com.mitatix.stickfighter.activities;

import android.app.Activity;

public class SettingsActivity extends Activity {
}
