package com.baidu.simeji.adapter.plutus.api;

import android.app.Application;
import android.content.res.Configuration;

/**
 * The application events the host hands to the plutus module.
 */
public interface IApplication {
    void init(Application application, int protocolVersion, String sdkVersionName, String extraInfo);

    void onTerminate();

    void onLowMemory();

    void onTrimMemory(int level);

    void onConfigurationChanged(Configuration config);
}
