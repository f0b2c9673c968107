package com.mi.mobile.patient;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
