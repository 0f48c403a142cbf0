package com.zalbetia.plutus.business.data.sug.track;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: it tracks no event.
 */
public final class SugEventTracker {

    public SugEventTracker() {
    }
}
