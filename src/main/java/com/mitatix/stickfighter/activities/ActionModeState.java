package com.mitatix.stickfighter.activities;

/**
 * Currently selected action mode
 */
public class ActionModeState {
    /**
     * Holds a spinner position 0–2 that ActionModeAdapter highlights.
     */
    public static int currentMode = 0;
}
