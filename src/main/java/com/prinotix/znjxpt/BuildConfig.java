package com.prinotix.znjxpt;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
