// Stand-in for the AppsFlyer SDK (com.appsflyer), ad attribution, which no package registry
// serves: the listener for install conversion and app-open attribution data.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
