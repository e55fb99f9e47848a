package com.renlaria.bthost;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
