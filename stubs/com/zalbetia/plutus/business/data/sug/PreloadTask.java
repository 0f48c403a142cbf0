package com.zalbetia.plutus.business.data.sug;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: it preloads no sponsored
 * suggestions.
 */
public final class PreloadTask implements Runnable {

    public PreloadTask(SugManager manager) {
    }

    @Override
    public void run() {
    }
}
