package com.zalbetia.plutus.business.data.sug.track;

import android.content.Context;

import com.zalbetia.plutus.business.data.sug.model.SugItem;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: it hits no click or
 * impression url and tracks nothing.
 */
public final class SugClientTracker {

    public SugClientTracker(Context context, SugItem item, boolean clicked) {
    }

    public void send() {
    }

    public void track() {
    }
}
