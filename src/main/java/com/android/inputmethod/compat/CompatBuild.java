package com.android.inputmethod.compat;

import android.os.Build;

/**
 * The platform version the keyboard runs on.
 */
public final class CompatBuild {
    public static final int sdkInt = Build.VERSION.SDK_INT;

    private CompatBuild() {
    }
}
