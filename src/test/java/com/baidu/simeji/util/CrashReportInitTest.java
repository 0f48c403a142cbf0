package com.baidu.simeji.util;

import android.app.Application;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.crashlytics.android.Crashlytics;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import io.fabric.sdk.android.Fabric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start sets up crash reporting (the Fabric stand-in) with its keys; the screens then
 * name themselves in it.
 */
@RunWith(HostRunner.class)
public class CrashReportInitTest {

    @Test
    public void fabricSetUpWithTheKeys() throws Exception {
        ProgramStart.Started s = ProgramStart.startAll();
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 100 && Crashlytics.getUserIdentifier() == null; i++) {
            Thread.sleep(50);
        }
        assertTrue(Fabric.isInitialized());
        assertEquals(AlredorMultiProcessPreference.getUserId(app), Crashlytics.getUserIdentifier());
        assertEquals(app.getPackageName(), Crashlytics.getString("Process:"));
        // The screen shown names itself for the crash reports.
        assertEquals(s.activity.getClass().getName(), Crashlytics.getString("Activity"));
    }
}
