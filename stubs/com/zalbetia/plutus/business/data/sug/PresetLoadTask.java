package com.zalbetia.plutus.business.data.sug;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: it loads no preset
 * sponsored suggestions.
 */
public final class PresetLoadTask implements Runnable {

    public PresetLoadTask(SugManager manager) {
    }

    @Override
    public void run() {
    }
}
