package com.github.drabedor.navigator;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
