package com.zalbetia.plutus.util;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: the upload of suggestion
 * impressions and clicks. It uploads nothing.
 */
public final class LogUploader {

    private static final LogUploader INSTANCE = new LogUploader();

    public static LogUploader getInstance() {
        return INSTANCE;
    }

    public static String buildEntry(String type, String content) {
        return content;
    }

    public void upload(String entry) {
    }

    public void upload(String tag, String entry) {
    }
}
