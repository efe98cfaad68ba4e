package com.obtalin.efengshou;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
