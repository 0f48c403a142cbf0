package com.zalbetia.plutus.common;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: its start and
 * end-of-input hooks. They schedule nothing.
 */
public final class CommonHelper {

    private CommonHelper() {
    }

    public static void onInit() {
    }

    public static void onFinishInputView() {
    }
}
