package com.ixlavex.mylivecamsfree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
