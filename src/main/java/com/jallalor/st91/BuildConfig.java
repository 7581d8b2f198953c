package com.jallalor.st91;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
