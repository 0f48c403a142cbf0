package com.zalbetia.plutus.business.data.sug.track;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: it opens no tracking
 * session.
 */
public final class SugTrackSession {

    public SugTrackSession() {
    }
}
