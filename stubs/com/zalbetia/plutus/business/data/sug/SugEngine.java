package com.zalbetia.plutus.business.data.sug;

import android.content.Context;

import com.zalbetia.plutus.business.data.sug.theme.SugColorProvider;

import java.util.Map;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: the engine that fetched
 * sponsored suggestions. It requests nothing, so its callback is never called.
 */
public final class SugEngine {

    public interface Callback {
    }

    public SugEngine(Context context, Map<String, String> requestParams, SugColorProvider colors) {
    }

    public void setCallback(Callback callback) {
    }
}
