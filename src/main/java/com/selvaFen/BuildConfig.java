package com.selvaFen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
