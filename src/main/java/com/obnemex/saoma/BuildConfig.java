package com.obnemex.saoma;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
