package com.mitatix.stickfighter.activities;

/**
 * Global mutable state that starts at 0; this class never resets it.
 */
public class ActionModeActivity {
    // indicates which action mode is activated currently
    public static int ActiveActionMode = 0;
}
