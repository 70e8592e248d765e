package com.mitatix.stickfighter.activities;

/**
 * Centrally defines request codes which can be used for activities started for result.
 */
public class RequestCode {
    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private RequestCode() {}

    /**
     * The codes must stay distinct so result handlers can tell the requests apart.
     */
    public static final int IMPORT_FILE = 5;
    public static final int EDIT_SEQUENCE = 99;
    public static final int ADD_SEQUENCE = 100;
    public static final int ADD_CUSTOM_FIGURE = 101;
    public static final int EDIT_CUSTOM_FIGURE = 102;
}
