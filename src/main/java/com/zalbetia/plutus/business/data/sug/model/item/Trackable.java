package com.zalbetia.plutus.business.data.sug.model.item;

/**
 * A suggestion that reports when it is shown.
 */
public interface Trackable {
    void trackImpression();
}
