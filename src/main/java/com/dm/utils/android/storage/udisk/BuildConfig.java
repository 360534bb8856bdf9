package com.dm.utils.android.storage.udisk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
