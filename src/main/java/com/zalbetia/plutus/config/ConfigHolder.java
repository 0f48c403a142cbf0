/*
 * Gives one shared HostConfig. Any instance assigned beforehand is returned; otherwise a
 * GlobalConfig is created on first use and kept.
 */
package com.zalbetia.plutus.config;

import android.support.annotation.NonNull;

import com.zalbetia.plutus.config.host.GlobalConfig;
import com.zalbetia.plutus.config.host.HostConfig;

public final class ConfigHolder {
    public static HostConfig instance;

    @NonNull
    public static HostConfig getConfig() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }
}
