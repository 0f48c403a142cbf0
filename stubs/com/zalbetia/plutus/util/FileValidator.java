package com.zalbetia.plutus.util;

import android.content.Context;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: the check of its files
 * always fails, so no sponsored suggestion is offered.
 */
public final class FileValidator {

    private FileValidator() {
    }

    public static boolean isInvalid(Context context) {
        return true;
    }
}
