package com.zalbetia.plutus.business.data.sug.track;

import android.content.Context;

import com.zalbetia.plutus.business.data.sug.SugEngine;
import com.zalbetia.plutus.business.data.sug.model.SugItem;
import com.zalbetia.plutus.business.data.sug.status.SugStatus;

import java.util.List;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: it records no shown,
 * clicked or installed suggestion and reports nothing.
 */
public final class SugTracker {

    private static final SugTracker INSTANCE = new SugTracker(null, null);

    public static SugTracker getInstance() {
        return INSTANCE;
    }

    public SugTracker(Context context, SugEngine engine) {
    }

    public void begin() {
    }

    public void recordShow(boolean showMore, List<SugItem> items, String clickedId, SugStatus status) {
    }

    public void recordInstall(SugItem item) {
    }

    public void flush() {
    }
}
