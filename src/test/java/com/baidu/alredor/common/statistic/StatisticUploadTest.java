package com.baidu.alredor.common.statistic;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.view.inputmethod.InputMethod;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.standin.StandInServer;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Events that the app and the keyboard record reach StatisticService, are written to the action
 * file, and the upload action sends them to the stand-in, which keeps them.
 */
@RunWith(HostRunner.class)
public class StatisticUploadTest {

    @Test
    public void recordedEventsUploaded() throws Exception {
        ProgramStart.Started s = ProgramStart.startAll();
        Application app = RuntimeEnvironment.getApplication();
        ProgramStart.type(s, "hi");
        StatisticUtil.recordValue(200108, "fr");
        // The user leaves: the keyboard hides and the screen pauses, which hands the events batched
        // meanwhile to StatisticService (recording runs on the statistics thread).
        ((InputMethod) s.ime.onCreateInputMethodInterface()).hideSoftInput(0, null);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(s.activity);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        StatisticService service = Robolectric.buildService(StatisticService.class).create().get();
        StandInServer server = StandInServer.get();
        int sent = acts(server).size();
        // The first write finds no upload yet and sends the file at once.
        runStatisticService(app, service);
        waitForUploads(server, sent + 1);
        // The upload's task ends once the stand-in has answered.
        Thread.sleep(200);
        assertTrue(new File(app.getFilesDir(), "das_action_file.data__2.3.1").exists());

        // The upload action sends what was written since.
        StatisticUtil.sendActionStatistic(app);
        ShadowLooper.idleMainLooper();
        runStatisticService(app, service);
        String actions = "";
        for (StandInServer.Call call : waitForUploads(server, sent + 2).subList(sent, sent + 2)) {
            actions += decrypt(app, call.body);
        }
        // Kept by the stand-in: the app's event and the keyboard's (the shown layout, en_US).
        assertTrue(actions.contains("{\"i\":200108,\"v\":\"{\\\"fr\\\":1}\"}"));
        assertTrue(actions.contains("\"i\":310001"));
        assertTrue(!new File(app.getFilesDir(), "das_action_file.data__2.3.1").exists());
    }

    private static void runStatisticService(Application app, StatisticService service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && StatisticService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onHandleIntent(intent);
            }
        }
    }

    private static List<StandInServer.Call> waitForUploads(StandInServer server, int count) throws InterruptedException {
        List<StandInServer.Call> uploads = acts(server);
        for (int i = 0; i < 100 && uploads.size() < count; i++) {
            Thread.sleep(50);
            uploads = acts(server);
        }
        assertEquals(count, uploads.size());
        return uploads;
    }

    private static List<StandInServer.Call> acts(StandInServer server) {
        List<StandInServer.Call> uploads = new ArrayList<StandInServer.Call>();
        for (StandInServer.Call call : server.received("dukeyboard_new.cgi")) {
            if ("act".equals(call.param("ty", ""))) {
                uploads.add(call);
            }
        }
        return uploads;
    }

    private static String decrypt(Application app, byte[] body) throws Exception {
        byte[] key = Base64.decode(AlredorMultiProcessPreference.getStringPreference(app, "key_statistic_aes_key", ""), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(body, 16)));
        return new String(cipher.doFinal(Arrays.copyOfRange(body, 16, body.length)), StandardCharsets.UTF_8);
    }
}
