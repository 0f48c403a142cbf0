package com.zalbetia.plutus.business.data.sug.track;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: it starts no tracking.
 */
public final class SugTrackingStarter {

    public SugTrackingStarter() {
    }
}
