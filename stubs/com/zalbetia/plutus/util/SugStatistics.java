package com.zalbetia.plutus.util;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: the counts of suggestion
 * impressions and clicks. It records nothing.
 */
public final class SugStatistics {

    private SugStatistics() {
    }

    public static void recordSugImp(String sug, String prefix) {
    }

    public static void recordSugClick(String sug, String prefix) {
    }

    public static void recordGoogleSugImp(String sug, String prefix, String sugType) {
    }

    public static void recordGoogleSugClick(String sug, String prefix, String sugType) {
    }
}
