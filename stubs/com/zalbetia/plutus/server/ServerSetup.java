package com.zalbetia.plutus.server;

import android.app.Application;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: the setup of its server
 * connection. It connects to nothing.
 */
public final class ServerSetup {

    private ServerSetup() {
    }

    public static void init(Application application) {
    }
}
