/*
 * Holds constants for the voice server, prediction requests and recording paths. Several values
 * are fixed when the class loads, from the test-environment flag and the App instance, so App must
 * exist before the first access.
 */
package com.baidu.simeji.voice;

import android.os.Environment;

import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.alredor.debug.ServerEnvironment;

public final class VoiceConstants {

    public static final String serverUrl = ServerEnvironment.isTestEnvironment()
            ? "http://10.242.90.32:8087/v2"
            : "https://speech.voiceapi.example/v2";

    public static final String packageName = App.getInstance().getPackageName();


    public static final String predictUrl = ServerConfig.ApiUrls.apiBaseUrl + "voice/predict?text=";
    public static final String[] supportedLocales = {"en_US", "en_CA", "en_GB"};

    /**
     * Recording paths sit under the app's private files directory; voiceRecordDir uses external
     * storage instead in the test environment.
     */
    public static final String recordDir = App.getInstance().getFilesDir().getAbsolutePath() + "/record/";
    public static final String snandVoiceDir = recordDir + "snandvoice";
    public static final String voiceRecordDir = (ServerEnvironment.isTestEnvironment()
            ? Environment.getExternalStorageDirectory()
            : App.getInstance().getFilesDir().getAbsolutePath()) + "/record/voice";
}
