package com.evsaria.u;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
