package com.zalbetia.start;

import android.app.Application;
import android.provider.Settings;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.standin.StandInServer;

import org.junit.runners.model.InitializationError;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.AndroidSandbox.TestEnvironmentSpec;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.manifest.BroadcastReceiverData;
import org.robolectric.pluginapi.config.ConfigurationStrategy.Configuration;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Named;

/**
 * Robolectric as Android starts an app: the manifest's content providers are installed before
 * Application.onCreate, so the app's multi-process preferences reach their provider from the start;
 * the device is provisioned, the app's server setting points at the stand-in server, and the host plays
 * the main process only.
 */
public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass, defaultInjector()
                .bind(TestEnvironmentSpec.class, new TestEnvironmentSpec(Environment.class)).build());
    }

    public static class Environment extends AndroidTestEnvironment {
        public Environment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
                ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] plugins) {
            super(runtimeSdk, compileSdk, shadowProviders, plugins);
            setInstallContentProviders(true);
        }

        @Override
        public void setUpApplicationState(String tmpDirName, Configuration config, AndroidManifest manifest) {
            super.setUpApplicationState(tmpDirName, config, manifest);
            Application app = RuntimeEnvironment.getApplication();
            // A provisioned device reports DEVICE_PROVISIONED; Android forwards the Secure key to Global.
            Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
            Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.DEVICE_PROVISIONED, 1);
            // Its storage is mounted, with room to spare (1 GB free on the card and inside).
            ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 19, 1 << 18, 1 << 18);
            ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1 << 19, 1 << 18, 1 << 18);
            // Its media player plays whatever sound it is given (a tenth of a second, prepared at once).
            ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
                @Override
                public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                    return new ShadowMediaPlayer.MediaInfo(100, 0);
                }
            });
            // The servers that the code names can't be had here: the app is pointed at the stand-in.
            try {
                AlredorMultiProcessPreference.saveStringPreference(app, "key_server_url", StandInServer.get().baseUrl());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // The host is the app's main process: receivers that the manifest puts in another process
            // (":push", ":skin") run there on Android, not here.
            List<String> elsewhere = new ArrayList<>();
            for (BroadcastReceiverData receiver : manifest.getBroadcastReceivers()) {
                if (receiver.getAllAttributes().get("android:process") != null) {
                    elsewhere.add(receiver.getName());
                }
            }
            for (ShadowApplication.Wrapper wrapper : Shadows.shadowOf(app).getRegisteredReceivers()) {
                if (elsewhere.contains(wrapper.getBroadcastReceiver().getClass().getName())) {
                    app.unregisterReceiver(wrapper.getBroadcastReceiver());
                }
            }
        }
    }
}
