package com.mitatix.stickfighter.activities;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
